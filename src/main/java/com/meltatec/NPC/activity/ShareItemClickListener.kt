/*
 * Handles a tap on the share dialog's list. Positions 0 and 1 share through ShareHelper with the
 * QQ app id, and positions 2 and 3 share through WeChatShareHelper; the last argument is 0 or 1 in
 * each pair. When there is no image path, positions 0 and 1 first request storage read and write
 * permission and leave the sharing to a consumer of the combined result. After every tap, whatever
 * the outcome, it calls the page's JavaScript callback and dismisses the dialog.
 */
package com.meltatec.NPC.activity

import android.Manifest
import android.view.View
import android.widget.AdapterView
import com.meltatec.NPC.R
import com.meltatec.NPC.view.X5WebView
import com.meltatec.NPC.utils.ShareHelper
import com.meltatec.NPC.utils.WeChatShareHelper
import com.tbruyelle.rxpermissions2.RxPermissions

class ShareItemClickListener(
        /**
         * 分享来源Activity
         */
        val activity: WebViewActivity,
        /**
         * 要分享的图片路径
         */
        val imagePath: String?,
        /**
         * 分享标题
         */
        val title: String?,
        /**
         * 分享内容
         */
        val content: String?,
        /**
         * 分享连接
         */
        val link: String?,
        private val jsCallback: String) : AdapterView.OnItemClickListener {

    /**
     * The position i picks the target. Any other index shares nothing but still runs the callback
     * and the dismissal below.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        when (i) {
            0 -> if (imagePath == null) {
                val permissionRequester = RxPermissions(activity)
                permissionRequester.requestEachCombined(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                        .subscribe(PermissionResultConsumer(this))
            } else {
                ShareHelper.share(activity, "YOUR_QQ_APP_ID", imagePath, title, content, link, 0)
            }
            1 -> if (imagePath == null) {
                val requester = RxPermissions(activity)
                requester.requestEachCombined(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                        .subscribe(ShareAfterPermissionConsumer(this))
            } else {
                ShareHelper.share(activity, "YOUR_QQ_APP_ID", imagePath, title, content, link, 1)
            }
            2 -> WeChatShareHelper.shareToWeChat(activity, "YOUR_WECHAT_APP_ID", imagePath, title, content, link, 0)
            3 -> WeChatShareHelper.shareToWeChat(activity, "YOUR_WECHAT_APP_ID", imagePath, title, content, link, 1)
        }

        // This runs at once, before any permission answer or share outcome, so the page always
        // gets "true". For example, jsCallback "onShare" evaluates onShare("true"), and its result
        // is discarded.
        val webView = activity.findViewById<X5WebView>(R.id.webView)
        webView.evaluateJavascript("$jsCallback(\"true\")", ShareScriptResultIgnorer.instance)

        // This throws if the activity returns no share dialog at this point.
        val shareDialog = activity.shareDialog()!!
        shareDialog.dismiss()
    }
}
