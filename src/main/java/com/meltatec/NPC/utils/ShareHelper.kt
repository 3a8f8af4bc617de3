/*
 * Shares text, a link and an optional image to QQ through an ACTION_SEND intent. share picks the
 * target and passes the work to send. send checks that the package is installed, joins the
 * non-empty text parts, and attaches the image as a stream when one is given. It then restricts
 * delivery to the package or to one named activity in it.
 */
package com.meltatec.NPC.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File

/** QQ分享：type 0 好友，1 QQ空间 */
object ShareHelper {
    fun share(activity: Activity, appId: String, imagePath: String?, title: String?, content: String?, link: String?, type: Int): Boolean {
        // Type 0 addresses a named activity in the package; any other type leaves the target null,
        // so send only restricts the intent to the package.
        val target = if (type == 0) "com.tencent.mobileqq.activity.JumpActivity" else null
        return send(activity, "com.tencent.mobileqq", target, "您尚未安装QQ", imagePath, title, content, link)
    }

    internal fun send(activity: Activity, packageName: String, target: String?, notInstalled: String,
                      imagePath: String?, title: String?, content: String?, link: String?): Boolean {
        // When the package is missing, the notInstalled text is toasted and false is returned
        // without starting anything.
        if (!PermissionHelper.isAppInstalled(packageName)) {
            ToastUtils.show(notInstalled)
            return false
        }
        val intent = Intent(Intent.ACTION_SEND)
        // Empty and null parts are dropped before joining. For example, title A, null content and
        // link L give A, a newline, then L; three empty parts give an empty text.
        intent.putExtra(Intent.EXTRA_TEXT, listOf(title, content, link).filter { !it.isNullOrEmpty() }.joinToString("\n"))
        if (!title.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
        }
        if (imagePath.isNullOrEmpty()) {
            intent.type = "text/plain"
        } else {
            // A string containing a scheme separator is parsed as a URI; a bare path becomes a
            // file URI.
            val uri = if (imagePath.contains("://")) Uri.parse(imagePath) else Uri.fromFile(File(imagePath))
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            // Lets the receiving app read the attached stream URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (target == null) {
            intent.setPackage(packageName)
        } else {
            intent.setClassName(packageName, target)
        }
        // startActivity throws if nothing in the package matches the intent; true only means the
        // intent was started.
        activity.startActivity(intent)
        return true
    }
}
