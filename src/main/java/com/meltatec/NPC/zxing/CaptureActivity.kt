/*
 * Scans QR codes from the camera preview and returns the first decoded text to the caller. The
 * surface callback opens the camera once the preview surface exists, and every preview frame is
 * passed to the QR reader. The first success closes the camera and finishes with the result plus
 * the callBack extra the activity was started with. The camera is released when the surface goes
 * away or the activity is destroyed, and closeCamera tolerates repeated calls.
 */
package com.meltatec.NPC.zxing

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.meltatec.NPC.R
import kotlinx.android.synthetic.main.activity_capture.*

@Suppress("DEPRECATION")
class CaptureActivity : AppCompatActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    var camera: Camera? = null
    private val reader = QRCodeReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        // The camera is opened later, in surfaceCreated, because the preview needs a ready
        // surface.
        preview_view.holder.addCallback(this)
    }

    fun openCamera(holder: SurfaceHolder) {
        // Without camera permission nothing opens and the preview stays blank; this screen never
        // requests the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        try {
            val camera = Camera.open()
            this.camera = camera
            // Rotates the displayed preview 90 degrees for portrait; the frames handed to the
            // callback are not rotated.
            camera.setDisplayOrientation(90)
            camera.setPreviewDisplay(holder)
            camera.setPreviewCallback(this)
            camera.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
            // Releases a partly opened camera so that a later open is not blocked.
            closeCamera()
        }
    }

    fun closeCamera() {
        // The callback is removed first so no frames arrive during teardown; the null-safe calls
        // make a second call a no-op.
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    /** NV21 预览帧的前 width*height 字节即亮度数据，识别失败返回 null */
    fun decodeFrame(data: ByteArray, width: Int, height: Int): String? {
        // The whole frame is used as the crop area, without mirroring.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        return try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            // Clears the reader's state between frames, whether or not decoding succeeded.
            reader.reset()
        }
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // The preview size is read from the camera parameters on every frame.
        val size = camera.parameters.previewSize
        // Frames with no readable code are dropped, and scanning continues with the next frame.
        val text = decodeFrame(data, size.width, size.height) ?: return
        // Closing first stops later frames from decoding and producing a second result.
        closeCamera()
        // callBack is copied unchanged from the starting intent, and is null when it was absent.
        setResult(RESULT_OK, Intent().putExtra("result", text).putExtra("callBack", intent.getStringExtra("callBack")))
        finish()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        openCamera(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Releases the camera as soon as the preview surface disappears.
        closeCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the camera again in case the surface callback did not run; repeating the close
        // does no harm.
        closeCamera()
    }
}
