/*
 * Handles the outcome of one RxPermissions request. When the permission is granted, it shares the
 * listener's image path, title, content and link through ShareHelper. When the permission is
 * refused but can still be asked for, it shows a toast. When it is refused for good, it opens the
 * app settings screen.
 */
package com.meltatec.NPC.activity

import io.reactivex.functions.Consumer
import com.tbruyelle.rxpermissions2.Permission
import com.meltatec.NPC.utils.PermissionHelper
import com.meltatec.NPC.utils.ShareHelper
import com.meltatec.NPC.utils.ToastUtils

class PermissionResultConsumer(private val listener: ShareItemClickListener) : Consumer<Permission> {
    override fun accept(permission: Permission) {
        // The final else runs only for a refusal where no rationale should be shown, which is how
        // a permanent refusal is detected, so this branch order must be kept.
        if (permission.granted) {
            // 用户已经同意该权限
            ShareHelper.share(
                listener.activity,
                "YOUR_QQ_APP_ID",
                listener.imagePath,
                listener.title,
                listener.content,
                listener.link,
                0
            )
        } else if (permission.shouldShowRequestPermissionRationale) {
            // 用户拒绝了该权限，没有选中『不再询问』
            // 提示用户不同意权限申请，则照片无法正常写入
            ToastUtils.show("拒绝权限申请,照片无法正常写入")

        } else {
            // 用户拒绝了该权限，并且选中『不再询问』提示用户手动打开权限
            PermissionHelper.openAppSetting(listener.activity)
        }
    }
}
