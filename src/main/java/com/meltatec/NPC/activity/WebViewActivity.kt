package com.meltatec.NPC.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseActivity
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.jswebview.openCameraCallback
import com.meltatec.NPC.model.LocationModel
import com.meltatec.NPC.model.WebModel
import com.meltatec.NPC.utils.AppBootstrap
import com.meltatec.NPC.utils.GsonUtils
import com.meltatec.NPC.utils.ToastUtils
import com.meltatec.NPC.view.CrowView
import com.meltatec.NPC.view.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.yalantis.ucrop.UCrop
import org.json.JSONObject
import unnamed.WeChatShareHelper

/**
 * 打开 webUrl 的网页页面：标题栏、右上角按钮/菜单、分享、定位、选图上传与任务奖励倒计时
 */
class WebViewActivity : BaseActivity(), AMapLocationListener {
    /** 右上角菜单：0 关闭，1 刷新，其余对应 menuParams[i-2] */
    val menuTitles: MutableList<String> = ArrayList()
    val menuIcons: MutableList<String> = ArrayList()
    val menuParams: MutableList<String> = ArrayList()

    private var webModel: WebModel? = null
    private var titleFromPage = true
    private var needResetTitle = false
    private var countTimer: CountDownTimer? = null
    private var rewardDone = false
    private var currentShareDialog: Dialog? = null
    private var rightBtnModel: WebModel? = null
    private var refreshIdentifier = ""
    private var locationCallbackName = ""
    private var locationClient: AMapLocationClient? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var textToSpeech: TextToSpeech? = null
    private var speechReady = false
    private var barColor: Int? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BaseActivity 设置过状态栏颜色，传入了背景色时覆盖
        barColor?.let { window.statusBarColor = it }
    }

    override fun initData() {
        webModel = intent.getSerializableExtra("webModel") as WebModel?
        val title = intent.getStringExtra("title")
        titleFromPage = title.isNullOrEmpty()
        needResetTitle = titleFromPage
        if (!titleFromPage) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        if (intent.getStringExtra("needExitBtn") == "1") {
            findViewById<TextView>(R.id.btn_back).visibility = View.VISIBLE
        }
        intent.getStringExtra("titleRGB")?.let {
            val color = parseRgb(it)
            findViewById<TextView>(R.id.tv_title).setTextColor(color)
            findViewById<TextView>(R.id.btn_back).setTextColor(color)
        }
        intent.getStringExtra("bgRGB")?.let {
            val color = parseRgb(it)
            barColor = color
            for (id in intArrayOf(R.id.tv_title, R.id.view3, R.id.iv_back, R.id.aw_tv_right, R.id.btn_back, R.id.btn_image_right)) {
                findViewById<View>(id).setBackgroundColor(color)
            }
        }

        val webView = findViewById<X5WebView>(R.id.webView)
        webView.webChromeClient = WebChromeHandler(this)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                super.onPageStarted(view, url, favicon)
                needResetTitle = titleFromPage
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val pageTitle = view?.title
                if (needResetTitle && !pageTitle.isNullOrEmpty() && pageTitle != url && !pageTitle.startsWith("http")) {
                    findViewById<TextView>(R.id.tv_title).text = pageTitle
                    needResetTitle = false
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
            }
        }
        webView.loadUrl(intent.getStringExtra("webUrl") ?: "")
    }

    override fun bindListeners() {
        findViewById<CrowView>(R.id.iv_back).setOnItemSelectListener(object : CrowView.OnItemSelectListener {
            override fun onItemSelect() {
                goBackOrFinish()
            }
        })
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.aw_tv_right).setOnClickListener { showMenu(it) }
        findViewById<Button>(R.id.btn_image_right).setOnClickListener {
            rightBtnModel?.let { model -> evaluate(model.callback + "()") }
        }
        findViewById<LinearLayout>(R.id.ll_not_network).setOnClickListener {
            it.visibility = View.GONE
            findViewById<X5WebView>(R.id.webView).reload()
        }
    }

    override fun onResume() {
        super.onResume()
        if (refreshIdentifier != "") {
            evaluate("$refreshIdentifier()")
            refreshIdentifier = ""
        }
        // passPramToLastView：上一页面返回后执行其传来的JS
        if (AppConfig.versionCode == 1) {
            AppConfig.versionCode = 0
            evaluate(AppConfig.deviceId)
        }
    }

    override fun onDestroy() {
        countTimer?.cancel()
        locationClient?.stopLocation()
        textToSpeech?.shutdown()
        currentShareDialog?.dismiss()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun goBackOrFinish() {
        val webView = findViewById<X5WebView>(R.id.webView)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    private fun evaluate(script: String) {
        findViewById<X5WebView>(R.id.webView).evaluateJavascript(script, PageEvalNoopCallback)
    }

    /** "r,g,b" 形式的颜色，允许空格 */
    private fun parseRgb(rgb: String): Int {
        val parts = rgb.split(",").map { it.trim().toInt() }
        return Color.rgb(parts[0], parts[1], parts[2])
    }

    fun getModel(): WebModel? = webModel

    fun getProgressView(): ProgressBar? = findViewById(R.id.progress_bar)

    fun getVideoContainer(): FrameLayout? = findViewById(R.id.video_container)

    fun getCountTimer(): CountDownTimer? = countTimer

    fun setCountTimer(timer: CountDownTimer?) {
        countTimer = timer
    }

    fun isRewardDone(): Boolean = rewardDone

    fun isTitleFromPage(): Boolean = titleFromPage

    fun setNeedResetTitle(need: Boolean) {
        needResetTitle = need
    }

    fun setCountShowing(showing: Boolean) {
        findViewById<View>(R.id.count_view).visibility = if (showing) View.VISIBLE else View.GONE
    }

    fun shareDialog(): Dialog? = currentShareDialog

    fun setNavTitle(title: String?) {
        titleFromPage = false
        needResetTitle = false
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setRightBtnModel(model: WebModel) {
        rightBtnModel = model
    }

    /** imageBtn 为图片资源名时显示图片，否则显示文字 */
    fun setRightImageBtn(params: WebModel.Params) {
        val button = findViewById<Button>(R.id.btn_image_right)
        val resId = resources.getIdentifier(params.imageBtn, "drawable", packageName)
        if (resId != 0) {
            button.text = ""
            button.setBackgroundResource(resId)
        } else {
            button.text = params.imageBtn
        }
    }

    fun setRefreshIdentifier(identifier: String?) {
        refreshIdentifier = identifier ?: ""
    }

    private fun showMenu(anchor: View) {
        val popupMenu = PopupMenu(this, anchor)
        menuTitles.forEachIndexed { i, title -> popupMenu.menu.add(Menu.NONE, i, i, title) }
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                0 -> finish()
                1 -> findViewById<X5WebView>(R.id.webView).reload()
                else -> {
                    val param = menuParams[item.itemId - 2]
                    val callback = rightBtnModel?.callback
                    evaluate(if (callback.isNullOrEmpty()) param else callback + "(" + JSONObject.quote(param) + ")")
                }
            }
            true
        }
        popupMenu.show()
    }

    /**
     * 分享弹窗：QQ、QQ空间、微信、朋友圈
     */
    fun systemShare(title: String?, content: String?, url: String?, imgUrl: String?, callback: String) {
        val dialog = Dialog(this)
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                resources.getStringArray(R.array.webview_share_targets))
        listView.onItemClickListener = ShareItemClickListener(this, if (imgUrl.isNullOrEmpty()) null else imgUrl,
                title, content, url, callback)
        val cancel = TextView(this)
        cancel.setText(R.string.webview_share_cancel)
        cancel.gravity = Gravity.CENTER
        cancel.setPadding(0, 32, 0, 32)
        cancel.setOnClickListener(DialogDismissListener(dialog))
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(listView)
        layout.addView(cancel)
        dialog.setContentView(layout)
        currentShareDialog = dialog
        dialog.show()
    }

    fun shareMiniProgram(title: String?, content: String?, url: String?, imgUrl: String?, appid: String?, path: String?,
                         callback: String) {
        val shared = WeChatShareHelper.shareMiniProgram(this, "YOUR_WECHAT_APP_ID", title, content, url, imgUrl, appid, path)
        evaluate("$callback(\"$shared\")")
    }

    fun speak(gender: String?, text: String?) {
        val pitch = if (gender.equals("male", true)) 0.8f else 1.2f
        val current = textToSpeech
        if (current != null && speechReady) {
            current.setPitch(pitch)
            current.speak(text, TextToSpeech.QUEUE_FLUSH, null, "NPC")
            return
        }
        current?.shutdown()
        speechReady = false
        textToSpeech = TextToSpeech(this) { status ->
            if (status == TextToSpeech.SUCCESS) {
                speechReady = true
                textToSpeech?.setPitch(pitch)
                textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "NPC")
            }
        }
    }

    fun restartLocation() {
        val client = locationClient
        if (client == null) {
            initLocation()
        } else {
            client.stopLocation()
            client.startLocation()
        }
    }

    fun setCallbackName(name: String) {
        locationCallbackName = name
    }

    private fun initLocation() {
        AppBootstrap().initSdks(this)
        val client = AMapLocationClient(applicationContext)
        client.setLocationListener(this)
        val option = AMapLocationClientOption()
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.setNeedAddress(true)
        client.setLocationOption(option)
        locationClient = client
        client.startLocation()
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation == null) return
        if (aMapLocation.errorCode == 0) {
            val locationModel = LocationModel()
            locationModel.locationName = aMapLocation.address
            locationModel.latitude = aMapLocation.latitude
            locationModel.longitude = aMapLocation.longitude
            evaluate(locationCallbackName + "(" + GsonUtils.toJson(locationModel) + ")")
        } else {
            ToastUtils.show("定位失败！")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            99 -> {
                val uri = data?.data
                filePathCallback?.onReceiveValue(if (resultCode == RESULT_OK && uri != null) arrayOf(uri) else null)
                filePathCallback = null
            }
            UCrop.REQUEST_CROP -> {
                val path = if (resultCode == RESULT_OK && data != null) UCrop.getOutput(data)?.path else null
                if (path != null) {
                    val model = WebModel()
                    model.callback = AppConfig.avatarUrl
                    PhotoSelectActivity.photoselect.uploadImages(this, listOf(path), findViewById(R.id.webView), model)
                }
            }
            openCameraCallback.REQUEST_CAMERA, openCameraCallback.REQUEST_FACE -> {
                val path = openCameraCallback.lastPhotoPath
                val model = openCameraCallback.lastWebModel
                if (resultCode == RESULT_OK && path != null && model != null) {
                    PhotoSelectActivity.photoselect.uploadImages(this, listOf(path), findViewById(R.id.webView), model)
                }
            }
            666 -> if (resultCode == RESULT_OK && data != null) {
                evaluate(data.getStringExtra("callback") + "(" + data.getStringExtra("location") + ")")
            }
        }
    }

    companion object {
        /** 奖励领取成功：提示获得的积分，本页不再计时 */
        fun showRewardValue(activity: WebViewActivity, completeValue: String?) {
            activity.rewardDone = true
            ToastUtils.show("恭喜获得${completeValue}积分")
        }

        fun setFilePathCallback(activity: WebViewActivity, callback: ValueCallback<Array<Uri>>?) {
            activity.filePathCallback = callback
        }
    }
}
