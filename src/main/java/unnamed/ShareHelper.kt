package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.meltatec.NPC.utils.ToastUtils
import java.io.File

/**
 * QQ分享：把标题、内容、链接（及图片）交给QQ客户端，type 0 好友，1 QQ空间
 */
object ShareHelper {
    private const val QQ_PACKAGE = "com.tencent.mobileqq"
    private const val QQ_FRIEND_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity"

    fun share(activity: Activity, appId: String, imagePath: String?, title: String?, content: String?, link: String?, type: Int): Boolean {
        if (!isInstalled(activity, QQ_PACKAGE)) {
            ToastUtils.show("您尚未安装QQ")
            return false
        }
        val intent = buildIntent(imagePath, title, content, link)
        if (type == 0) {
            intent.setClassName(QQ_PACKAGE, QQ_FRIEND_ACTIVITY)
        } else {
            intent.setPackage(QQ_PACKAGE)
        }
        activity.startActivity(intent)
        return true
    }

    fun isInstalled(activity: Activity, packageName: String): Boolean {
        return try {
            activity.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 文字为标题+内容+链接，有图片时作为 EXTRA_STREAM 附上
     */
    fun buildIntent(imagePath: String?, title: String?, content: String?, link: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        val text = listOf(title, content, link).filter { !it.isNullOrEmpty() }.joinToString("\n")
        intent.putExtra(Intent.EXTRA_TEXT, text)
        if (!title.isNullOrEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
        }
        if (imagePath.isNullOrEmpty()) {
            intent.type = "text/plain"
        } else {
            val uri = if (imagePath.contains("://")) Uri.parse(imagePath) else Uri.fromFile(File(imagePath))
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return intent
    }
}
