package unnamed

import android.app.Activity

/** 微信分享：scene 0 好友会话，1 朋友圈 */
object WeChatShareHelper {
    fun shareToWeChat(activity: Activity, appId: String, imagePath: String?, title: String?, content: String?, link: String?, scene: Int): Boolean {
        val target = if (scene == 1) "com.tencent.mm.ui.tools.ShareToTimeLineUI" else "com.tencent.mm.ui.tools.ShareImgUI"
        return ShareHelper.send(activity, "com.tencent.mm", target, "您尚未安装微信", imagePath, title, content, link)
    }

    /** 小程序以会话消息分享，链接为小程序的网页地址 */
    fun shareMiniProgram(activity: Activity, appId: String, title: String?, content: String?, url: String?, imgUrl: String?,
                         userName: String?, path: String?): Boolean {
        return shareToWeChat(activity, appId, imgUrl, title, content, url, 0)
    }
}
