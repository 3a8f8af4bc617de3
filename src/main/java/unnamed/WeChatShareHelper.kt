package unnamed

import android.app.Activity
import com.meltatec.NPC.utils.ToastUtils

/**
 * 微信分享：scene 0 好友会话，1 朋友圈
 */
object WeChatShareHelper {
    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val SESSION_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI"
    private const val TIMELINE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI"

    fun shareToWeChat(activity: Activity, appId: String, imagePath: String?, title: String?, content: String?, link: String?, scene: Int): Boolean {
        if (!ShareHelper.isInstalled(activity, WECHAT_PACKAGE)) {
            ToastUtils.show("您尚未安装微信")
            return false
        }
        val intent = ShareHelper.buildIntent(imagePath, title, content, link)
        intent.setClassName(WECHAT_PACKAGE, if (scene == 1) TIMELINE_ACTIVITY else SESSION_ACTIVITY)
        activity.startActivity(intent)
        return true
    }

    /**
     * 小程序以会话消息分享，链接为小程序的网页地址
     */
    fun shareMiniProgram(activity: Activity, appId: String, title: String?, content: String?, url: String?, imgUrl: String?,
                         userName: String?, path: String?): Boolean {
        return shareToWeChat(activity, appId, imgUrl, title, content, url, 0)
    }
}
