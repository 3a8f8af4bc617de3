/*
 * Hosts a page in the X5 WebView and gives it native features: title bar, menu, share sheets,
 * speech, location, file choosing, cropping and reward state. Intent extras set up the title,
 * colors, exit button and URL. The page then drives the public setters and actions, and results
 * come back by evaluating JavaScript callbacks through evaluate. onActivityResult routes picker,
 * crop, camera and map results by request code, and onResume runs any pending refresh or last-view
 * script. onDestroy stops the timer, location, speech and share dialog the page may have started.
 */
package com.meltatec.NPC.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.*
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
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
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_webview.*
import com.meltatec.NPC.utils.WeChatShareHelper

class WebViewActivity : BaseActivity(), AMapLocationListener {
    /** 右上角菜单：0 关闭，1 刷新，其余对应 menuParams 末尾当前菜单的参数 */
    val menuTitles: MutableList<String> = ArrayList()
    val menuIcons: MutableList<String> = ArrayList()
    /**
     * Scripts for menu items can pile up across menus, so showMenu reads the current menu's
     * scripts from the end of this list.
     */
    val menuParams: MutableList<String> = ArrayList()

    private var webModel: WebModel? = null
    /**
     * titleFromPage is true when no title extra was given; needResetTitle then lets a finished
     * page set tv_title once per load.
     */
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

    override fun getLayoutResId() = R.layout.activity_webview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BaseActivity 设置过状态栏颜色，传入了背景色时覆盖
        barColor?.let { window.statusBarColor = it }
    }

    override fun initData() {
        // A missing webModel extra leaves the model null, and getModel passes that on to callers
        // such as ProgressCountdown.
        webModel = intent.getSerializableExtra("webModel") as WebModel?
        val title = intent.getStringExtra("title")
        titleFromPage = title.isNullOrEmpty()
        needResetTitle = titleFromPage
        if (!titleFromPage) {
            tv_title.text = title
        }
        if (intent.getStringExtra("needExitBtn") == "1") {
            btn_back.visibility = View.VISIBLE
        }
        intent.getStringExtra("titleRGB")?.let {
            // parseRgb expects "r,g,b", so "255, 128, 0" becomes Color.rgb(255, 128, 0).
            val color = parseRgb(it)
            tv_title.setTextColor(color)
            btn_back.setTextColor(color)
        }
        intent.getStringExtra("bgRGB")?.let {
            val color = parseRgb(it)
            // The color is kept for the status bar and painted on every title-bar view.
            barColor = color
            for (view in arrayOf(tv_title, view3, iv_back, aw_tv_right, btn_back, btn_image_right)) {
                view.setBackgroundColor(color)
            }
        }

        webView.webChromeClient = WebChromeHandler(this)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each new load re-arms the title update, unless a fixed title was given or
                // setNavTitle has taken over.
                needResetTitle = titleFromPage
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val pageTitle = view?.title
                // A title that is empty, equal to the URL or starting with http is skipped, so the
                // bar keeps its text until a real title arrives.
                if (needResetTitle && !pageTitle.isNullOrEmpty() && pageTitle != url && !pageTitle.startsWith("http")) {
                    tv_title.text = pageTitle
                    needResetTitle = false
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Any load error shows the no-network panel; tapping the panel hides it and
                // reloads the page.
                ll_not_network.visibility = View.VISIBLE
            }
        }
        // A missing webUrl loads an empty string.
        webView.loadUrl(intent.getStringExtra("webUrl") ?: "")
    }

    override fun bindListeners() {
        iv_back.setOnItemSelectListener(object : CrowView.OnItemSelectListener {
            override fun onItemSelect() {
                goBackOrFinish()
            }
        })
        btn_back.setOnClickListener { finish() }
        aw_tv_right.setOnClickListener { showMenu(it) }
        btn_image_right.setOnClickListener {
            // This button does nothing until the page registers a model with setRightBtnModel; it
            // then calls that model's callback with no arguments.
            rightBtnModel?.let { model -> evaluate(model.callback + "()") }
        }
        ll_not_network.setOnClickListener {
            it.visibility = View.GONE
            webView.reload()
        }
    }

    override fun onResume() {
        super.onResume()
        if (refreshIdentifier != "") {
            // The refresh callback runs on the next resume only and is then cleared.
            evaluate("$refreshIdentifier()")
            refreshIdentifier = ""
        }
        // passPramToLastView：上一页面返回后执行其传来的JS
        if (AppConfig.lastViewJsPending == 1) {
            // The flag is cleared before the script runs, so the script fires only once.
            AppConfig.lastViewJsPending = 0
            evaluate(AppConfig.lastViewJs)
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
            // Back walks the page history first and closes the activity only when no history is
            // left.
            goBackOrFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    private fun evaluate(script: String) {
        webView.evaluateJavascript(script, PageEvalNoopCallback)
    }

    private fun parseRgb(rgb: String): Int {
        val parts = rgb.split(",").map { it.trim().toInt() }
        return Color.rgb(parts[0], parts[1], parts[2])
    }

    fun getModel(): WebModel? = webModel

    fun getProgressView(): ProgressBar? = progress_bar

    fun getVideoContainer(): FrameLayout? = video_container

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
        count_view.visibility = if (showing) View.VISIBLE else View.GONE
    }

    fun shareDialog(): Dialog? = currentShareDialog

    fun setNavTitle(title: String?) {
        // A title set from native code stops later page titles from overwriting it, until
        // titleFromPage is set again.
        titleFromPage = false
        needResetTitle = false
        tv_title.text = title
    }

    fun setRightBtnModel(model: WebModel) {
        rightBtnModel = model
    }

    fun setRightImageBtn(params: WebModel.Params) {
        // imageBtn is first looked up as a drawable name; when none matches, getIdentifier returns
        // 0 and the text itself is shown on the button.
        val resId = resources.getIdentifier(params.imageBtn, "drawable", packageName)
        if (resId != 0) {
            btn_image_right.text = ""
            btn_image_right.setBackgroundResource(resId)
        } else {
            btn_image_right.text = params.imageBtn
        }
    }

    fun setRefreshIdentifier(identifier: String?) {
        // Passing null clears the identifier, so onResume runs nothing.
        refreshIdentifier = identifier ?: ""
    }

    private fun showMenu(anchor: View) {
        val popupMenu = PopupMenu(this, anchor)
        // Each item's id is its index, so ids 0 and 1 are the fixed close and refresh actions.
        menuTitles.forEachIndexed { i, title -> popupMenu.menu.add(Menu.NONE, i, i, title) }
        // Other ids read the tail of menuParams: with 5 params and 3 titles, item 2 runs
        // menuParams[5 - 3 + 2], which is menuParams[4].
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                0 -> finish()
                1 -> webView.reload()
                else -> {
                    // menuParams 保留了之前菜单的参数，当前菜单的在末尾
                    evaluate(menuParams[menuParams.size - menuTitles.size + item.itemId])
                }
            }
            true
        }
        popupMenu.show()
    }

    fun systemShare(title: String?, content: String?, url: String?, imgUrl: String?, callback: String) {
        // Builds a dialog listing R.array.webview_share_targets above a cancel row. An empty image
        // URL is passed on as null, and the dialog is kept so onDestroy can dismiss it.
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
        // The helper's result reaches the page as a quoted string, for example cb("true").
        evaluate("$callback(\"$shared\")")
    }

    fun speak(gender: String?, text: String?) {
        // "male" in any letter case gives a pitch of 0.8; anything else, including null, gives
        // 1.2.
        val pitch = if (gender.equals("male", true)) 0.8f else 1.2f
        val current = textToSpeech
        // A ready engine speaks at once and flushes anything already queued.
        if (current != null && speechReady) {
            current.setPitch(pitch)
            current.speak(text, TextToSpeech.QUEUE_FLUSH, null, "NPC")
            return
        }
        // Otherwise any engine still starting up is shut down and a new one is created; the text
        // is spoken from its init callback only if init succeeds.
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
        // The first call creates and starts a client with this activity as the listener; later
        // calls stop and restart the existing client.
        val client = locationClient
        if (client == null) {
            locationClient = AppBootstrap().startLocation(this, this)
        } else {
            client.stopLocation()
            client.startLocation()
        }
    }

    fun setCallbackName(name: String) {
        locationCallbackName = name
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation == null) return
        if (aMapLocation.errorCode == 0) {
            // Each fix reaches the page as locationCallbackName(json); the name stays empty until
            // setCallbackName is called.
            evaluate(locationCallbackName + "(" + GsonUtils.toJson(LocationModel(aMapLocation)) + ")")
        } else {
            ToastUtils.show("定位失败！")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request 99 is the file chooser: its callback gets the picked URI, or null on cancel,
            // and is cleared so it answers only once.
            99 -> {
                val uri = data?.data
                filePathCallback?.onReceiveValue(if (resultCode == RESULT_OK && uri != null) arrayOf(uri) else null)
                filePathCallback = null
            }
            UCrop.REQUEST_CROP -> {
                // A successful crop is uploaded straight away, and the result goes to
                // AppConfig.cropCallback.
                val path = if (resultCode == RESULT_OK && data != null) UCrop.getOutput(data)?.path else null
                if (path != null) {
                    val model = WebModel()
                    model.callback = AppConfig.cropCallback
                    PhotoSelectActivity.photoselect.uploadImages(this, listOf(path), webView, model)
                }
            }
            openCameraCallback.REQUEST_CAMERA, openCameraCallback.REQUEST_FACE -> openCameraCallback.onResult(this, resultCode)
            // Request 666 is the MapViewActivity result; its callback extra and location JSON are
            // joined into a call such as onLoc({...}).
            666 -> if (resultCode == RESULT_OK && data != null) {
                evaluate(data.getStringExtra("callback") + "(" + data.getStringExtra("location") + ")")
            }
        }
    }

    companion object {
        fun showRewardValue(activity: WebViewActivity, completeValue: String?) {
            // rewardDone becomes true only here; isRewardDone reports it.
            activity.rewardDone = true
            ToastUtils.show("恭喜获得${completeValue}积分")
        }

        fun setFilePathCallback(activity: WebViewActivity, callback: ValueCallback<Array<Uri>>?) {
            // Stores the file-chooser callback that request 99 answers later.
            activity.filePathCallback = callback
        }
    }
}
