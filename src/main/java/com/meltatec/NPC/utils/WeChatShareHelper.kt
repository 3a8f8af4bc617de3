/*
 * Shares web pages and mini programs to WeChat through its open SDK. Both public methods first get
 * an API object and stop with a toast when WeChat is absent. They then wrap their media object in
 * a message built by send. Mini program shares download a cover on the io thread, shrink it to a
 * thumbnail and send it on the main thread. Their true result therefore only means that the send
 * was scheduled.
 */
package com.meltatec.NPC.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import java.net.URL

/** 微信分享（微信 SDK）：scene 0 好友会话，1 朋友圈 */
object WeChatShareHelper {
    fun shareToWeChat(activity: Activity, appId: String, imagePath: String?, title: String?, content: String?, link: String?, scene: Int): Boolean {
        // A null api means WeChat is not installed; the toast has already been shown.
        val api = installedApi(activity, appId) ?: return false
        val page = WXWebpageObject()
        page.webpageUrl = link
        // Scene 1 goes to the timeline and any other value goes to a chat session; no thumbnail is
        // attached.
        return send(api, page, title, content, if (scene == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession, null)
    }

    /** 小程序以会话消息分享：userName 小程序原始 id，path 页面路径，url 旧版微信打开的网页 */
    fun shareMiniProgram(activity: Activity, appId: String, title: String?, content: String?, url: String?, imgUrl: String?,
                         userName: String?, path: String?): Boolean {
        val api = installedApi(activity, appId) ?: return false
        val program = WXMiniProgramObject()
        program.webpageUrl = url
        program.userName = userName
        program.path = path
        // 小程序消息必须带缩略图：在 io 线程取封面后发送
        Observable.fromCallable { thumb(imgUrl) }.compose(RxUtils.applySchedulers<Bitmap>(activity))
            .subscribe { send(api, program, title, content, SendMessageToWX.Req.WXSceneSession, it) }
        // Returns before the cover is fetched, so the SDK's own send result is not passed back.
        return true
    }

    private fun installedApi(activity: Activity, appId: String): IWXAPI? {
        val api = WXAPIFactory.createWXAPI(activity, appId)
        // A new api is created on each call, and only an installed WeChat yields a usable one.
        if (api.isWXAppInstalled) return api
        ToastUtils.show("您尚未安装微信")
        return null
    }

    /** 封面 imgUrl 缩到 150x150，取不到时用白图 */
    private fun thumb(imgUrl: String?): Bitmap {
        val image = try {
            // Any failure, including a null or malformed imgUrl or a network error, falls through
            // to the blank image, as does data that does not decode.
            URL(imgUrl).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        // The fallback is a 150x150 RGB_565 bitmap erased to white, because a fresh bitmap in that
        // format would otherwise be black.
        return if (image == null) Bitmap.createBitmap(150, 150, Bitmap.Config.RGB_565).apply { eraseColor(Color.WHITE) }
        else Bitmap.createScaledBitmap(image, 150, 150, true)
    }

    private fun send(api: IWXAPI, media: WXMediaMessage.IMediaObject, title: String?, content: String?, scene: Int, thumb: Bitmap?): Boolean {
        val message = WXMediaMessage(media)
        message.title = title
        message.description = content
        if (thumb != null) message.setThumbImage(thumb)
        val req = SendMessageToWX.Req()
        // The transaction tag is share followed by the millisecond clock, which tells requests
        // apart.
        req.transaction = "share" + System.currentTimeMillis()
        req.message = message
        req.scene = scene
        // True when the SDK accepted the request, not when the user finished sharing.
        return api.sendReq(req)
    }
}
