/*
 * Handles the combined storage-permission result for a share started without an image path. If
 * granted, it shares to WeChat with the listener's fields. A denial that may still be explained
 * shows a toast, and a permanent denial opens the app settings screen.
 */
package com.meltatec.NPC.activity

import com.meltatec.NPC.utils.PermissionHelper
import com.meltatec.NPC.utils.ToastUtils
import com.meltatec.NPC.utils.WeChatShareHelper
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

class ShareAfterPermissionConsumer(private val listener: ShareItemClickListener) : Consumer<Permission> {
    override fun accept(permission: Permission) {
        if (permission.granted) {
            WeChatShareHelper.shareToWeChat(
                    listener.activity,
                    "YOUR_WECHAT_APP_ID",
                    listener.imagePath,
                    listener.title,
                    listener.content,
                    listener.link,
                    0
            )
        } else if (permission.shouldShowRequestPermissionRationale) {
            ToastUtils.show("拒绝权限申请,照片无法正常写入")
        } else {
            // Reached when the permission was denied and can no longer be prompted for, so
            // settings is the only way left to grant it.
            PermissionHelper.openAppSetting(listener.activity)
        }
    }
}
