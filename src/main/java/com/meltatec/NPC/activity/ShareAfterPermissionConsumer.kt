package com.meltatec.NPC.activity

import unnamed.PermissionHelper as PermissionSettings
import com.meltatec.NPC.utils.ToastUtils as ToastUtil
import unnamed.WeChatShareHelper
import unnamed.Permission as e71
import io.reactivex.functions.Consumer as wf1

/**
 * Receives the storage permission result requested by ShareItemClickListener for row 1, then
 * shares to WeChat with the listener's fields.
 */
class ShareAfterPermissionConsumer(private val listener: ShareItemClickListener) : wf1<e71> {
    override fun accept(permission: e71) {
        // b：已授权；c：被拒绝但仍可再次申请
        if (permission.b) {
            WeChatShareHelper.shareToWeChat(
                    listener.activity,
                    "YOUR_WECHAT_APP_ID",
                    listener.imagePath,
                    listener.title,
                    listener.content,
                    listener.link,
                    0
            )
        } else if (permission.c) {
            ToastUtil.show("拒绝权限申请,照片无法正常写入")
        } else {
            // If the permission can no longer be requested, the app's settings screen is the only
            // place left to grant it.
            PermissionSettings.openAppSetting(listener.activity)
        }
    }
}
