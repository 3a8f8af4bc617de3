/*
 * Permission callbacks for H5 photo requests. Once permission is granted, they launch the system
 * camera, which writes to a new file in the cache directory. The target path, the requesting
 * WebModel and the web view are kept in companion fields because the result arrives through the
 * activity, not through this object. onResult reads them back and uploads the photo. Only the
 * latest request is kept, so a second launch before the first returns replaces the first one's
 * target.
 */
package com.meltatec.NPC.jswebview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.meltatec.NPC.activity.PhotoSelectActivity
import com.meltatec.NPC.model.WebModel
import com.meltatec.NPC.view.X5WebView
import java.io.File

/**
 * 相机权限结果：同意后拍照，照片存到缓存目录 lastPhotoPath，
 * WebViewActivity 与 HomeActivity 在 onActivityResult(REQUEST_CAMERA / REQUEST_FACE) 中调用 onResult
 */
open class openCameraCallback(private val nativeApis: NativeApis, private val webModel: WebModel) : (Boolean) -> Unit {
    override fun invoke(hasPermission: Boolean) {
        // A denial launches nothing and leaves the page's request unanswered.
        if (hasPermission) openCamera(REQUEST_CAMERA, false)
    }

    protected fun openCamera(requestCode: Int, frontCamera: Boolean) {
        val activity = nativeApis.context as FragmentActivity
        // A timestamp in the name gives each capture its own file, for example
        // camera_1700000000000.jpg.
        val file = File(activity.cacheDir, "camera_" + System.currentTimeMillis() + ".jpg")
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(activity, FILE_PROVIDER, file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // Lets the camera app write into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (frontCamera) intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        // The fields are set before launch so that onResult can find them when the activity hands
        // back the result.
        lastPhotoPath = file.absolutePath
        lastWebModel = webModel
        lastWebView = nativeApis.webView
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val REQUEST_CAMERA = 100
        const val REQUEST_FACE = 101
        const val FILE_PROVIDER = "com.meltatec.android.file.provider"

        var lastPhotoPath: String? = null

        var lastWebModel: WebModel? = null

        var lastWebView: X5WebView? = null

        /** 上传照片并回调发起拍照的页面 */
        fun onResult(activity: Activity, resultCode: Int) {
            val path = lastPhotoPath
            val model = lastWebModel
            // A cancelled capture, or a result with no recorded request, is dropped without
            // notifying the page.
            if (resultCode == Activity.RESULT_OK && path != null && model != null) {
                PhotoSelectActivity.photoselect.uploadImages(activity, listOf(path), lastWebView, model)
            }
        }
    }
}

/**
 * Follows the same flow with REQUEST_FACE and a front-camera request, so the activity can tell the
 * two results apart by request code.
 */
class recgFaceCallback(nativeApis: NativeApis, webModel: WebModel) : openCameraCallback(nativeApis, webModel) {
    override fun invoke(hasPermission: Boolean) {
        if (hasPermission) openCamera(REQUEST_FACE, true)
    }
}
