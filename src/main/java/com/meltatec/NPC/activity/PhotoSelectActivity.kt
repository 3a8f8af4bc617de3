/*
 * Uploads local image files for a web page and hands the resulting list back to the page's
 * JavaScript. The activity itself closes as soon as it is created; the work happens in the
 * companion's uploadImages. That method shows the caller's uploadProgressBar and sends every path
 * as a multipart file part to the URL chosen by uploadUrl. It hides the bar on either outcome and
 * calls webModel.callback with the returned datas as JSON.
 */
package com.meltatec.NPC.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseObserver
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.model.BaseModels
import com.meltatec.NPC.model.WebModel
import com.meltatec.NPC.utils.GsonUtils
import com.meltatec.NPC.utils.RxUtils
import com.meltatec.NPC.utils.ToastUtils
import com.meltatec.NPC.view.X5WebView
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.net.URLConnection

class PhotoSelectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling finish() straight away in onCreate means this activity never shows any UI of its
        // own.
        finish()
    }

    companion object photoselect {
        fun uploadImages(activity: Activity, paths: List<String>, webView: X5WebView?, webModel: WebModel) {
            // The progress bar is looked up in the calling activity, so a layout without
            // uploadProgressBar gets null and the upload runs without it.
            val progressBar: ProgressBar? = activity.findViewById(R.id.uploadProgressBar)
            progressBar?.visibility = View.VISIBLE
            val parts = paths.map {
                val file = File(it)
                // The MIME type is guessed from the file name, so photo.png gives image/png; an
                // unknown extension is sent as application/octet-stream.
                val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                // Every part uses the same form field name, file, one part per path.
                MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(type.toMediaTypeOrNull()))
            }
            AppConfig.getInstance().apiService.upload(uploadUrl(webModel), parts)
                .compose(RxUtils.applySchedulers(activity))
                .subscribe(object : BaseObserver<BaseModels<List<String>>>() {
                    override fun onSuccess(data: BaseModels<List<String>>) {
                        progressBar?.visibility = View.GONE
                        // A delivered response can still carry a non-200 code; in that case the
                        // server's message is shown and the page is not called back.
                        if (data.code == 200) {
                            // With callback onUpload and datas ["a.jpg"], the page runs
                            // onUpload(["a.jpg"]).
                            webView?.evaluateJavascript(webModel.callback + "(" + GsonUtils.toJson(data.datas) + ")",
                                PageEvalNoopCallback)
                        } else {
                            ToastUtils.show(data.message)
                        }
                    }

                    override fun onFailure(errorMsg: String?) {
                        progressBar?.visibility = View.GONE
                        ToastUtils.show(BaseObserver.serverText(errorMsg))
                    }
                })
        }

        /** 调用自带的 uploadImgUrl，否则用 NativeApis 存在 AppConfig.uploadImageUrl 的地址 */
        private fun uploadUrl(webModel: WebModel): String {
            val own = webModel.params?.uploadImgUrl
            val url = if (own.isNullOrEmpty()) AppConfig.uploadImageUrl else own
            // A relative path is joined to apiUrl with exactly one slash: apiUrl X and "/img/up"
            // give X/img/up, while anything starting with http is used unchanged.
            return if (url.startsWith("http")) url else AppConfig.apiUrl + "/" + url.trimStart('/')
        }
    }
}
