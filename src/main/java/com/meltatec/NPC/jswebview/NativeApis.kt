/*
 * Bridges JavaScript running in an X5WebView to native Android features. The page calls
 * postMessage with a JSON message. The message is mapped to a WebModel, and workWebModel switches
 * on its func name to do one of several things: toggle views in the hosting activity, start other
 * activities, request permissions, read or write SPStaticUtils storage, or renew tokens. Results
 * go back to the page as a built call such as callback("value"), run through evaluateJavascript.
 * Token handling shares state across calls: checkToken, refreshToken and the chain
 * loginWithWebModel → loginWithCallback → autoLoginWithUserInfo use isCheckingToken, retryCount
 * and timestamps to drop repeated requests and to fall back to a full login.
 */
package com.meltatec.NPC.jswebview

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.NPC.MainActivity
import com.meltatec.NPC.MyApplication
import com.meltatec.NPC.R
import com.meltatec.NPC.activity.ChangeNewPasswordActivity
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.activity.LoginActivity
import com.meltatec.NPC.activity.MapViewActivity
import com.meltatec.NPC.activity.MyUCropActivity
import com.meltatec.NPC.activity.PhotoSelectActivity
import com.meltatec.NPC.activity.SelectOrganizationActivity
import com.meltatec.NPC.activity.ValidatePasswordActivity
import com.meltatec.NPC.activity.WebViewActivity
import com.meltatec.NPC.base.BaseObserver
import com.meltatec.NPC.model.ChackTokenModel
import com.meltatec.NPC.model.GlideEngineModel
import com.meltatec.NPC.model.LocationModel
import com.meltatec.NPC.model.LoginModel
import com.meltatec.NPC.model.WebModel
import com.meltatec.NPC.model.WifiBssidModel
import com.meltatec.NPC.utlis.NetworkUtils
import com.meltatec.NPC.utlis.RequestWorksUtils
import com.meltatec.NPC.view.CrowView
import com.meltatec.NPC.view.RightCornerView
import com.meltatec.NPC.view.X5WebView
import com.meltatec.NPC.zxing.CaptureActivity
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.Calendar
import org.json.JSONObject
import androidx.core.app.ActivityCompat
import com.meltatec.NPC.utils.ActivityUtils
import com.meltatec.NPC.utils.AlarmHelper
import com.meltatec.NPC.utils.AppBootstrap
import com.meltatec.NPC.utils.AppManager
import com.meltatec.NPC.utils.BadgeHelper
import com.meltatec.NPC.utils.CacheCleanHelper
import com.meltatec.NPC.utils.CalendarEvent
import com.meltatec.NPC.utils.CalendarHelper
import unnamed.ChatLauncher
import com.meltatec.NPC.common.CommonVar
import io.reactivex.functions.Consumer
import com.meltatec.NPC.utils.DateHelper
import com.huantansheng.easyphotos.EasyPhotos
import io.reactivex.functions.Function
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.utils.GsonUtils
import com.meltatec.NPC.utils.LanguageUtils
import com.meltatec.NPC.utils.LoadingHelper
import org.greenrobot.eventbus.EventBus
import com.meltatec.NPC.utils.ObjectCache
import io.reactivex.Observable
import com.meltatec.NPC.event.ThirdEvent
import com.tbruyelle.rxpermissions2.Permission
import com.meltatec.NPC.utils.PermissionHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.meltatec.NPC.utils.RxUtils
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.utils.StatusBarUtil
import com.meltatec.NPC.utils.TextHelper
import com.meltatec.NPC.utils.TimeHelper
import com.meltatec.NPC.utils.ToastUtils
import com.meltatec.NPC.utils.VibrateHelper
import com.meltatec.NPC.utils.WebCacheHelper
import com.huantansheng.easyphotos.callback.SelectCallback
import io.reactivex.disposables.CompositeDisposable

/**
 * Holds one page's WebView and the context that hosts it, and exposes postMessage to that page's
 * scripts. Every other public method is reached from the dispatcher or from the token retry chain.
 * The fields below are shared by all requests from the same page, so overlapping requests see each
 * other's flags and timestamps.
 */
class NativeApis(webView: X5WebView) {
    /**
     * Hosting context, taken from the WebView in init. The dispatcher type-checks it against
     * WebViewActivity, HomeActivity, MainActivity and SelectOrganizationActivity to decide which
     * views to touch. Several branches cast it directly to one of these types.
     */
    var context: Context? = null
    /**
     * The WebView in which every reply script is evaluated. It is set once in init and
     * dereferenced with !! throughout.
     */
    var webView: X5WebView? = null
    /** 检查token是否有效标记，防止快速重复检查token  */
    private var isCheckingToken = false
    /**
     * 连续获取token的次数
     */
    private var retryCount = 0

    /**
     * Millisecond time of the last checkToken that went to the server. Because it starts at zero,
     * the first check always goes to the server. Any check within 30 seconds after that is
     * answered from the stored token.
     */
    private var lastTokenCheckTime:Long=0

    /**
     * Second-resolution time of the last accepted consultation call. It is seeded at construction,
     * so a consultation arriving within two seconds of creating this object is dropped as well.
     */
    private var lastConsultationTime:Long= TimeHelper.nowSeconds()

    /**
     * Time of the last refreshToken call that took the over-20-second branch. It is seeded at
     * construction and is read only by the refreshToken branch.
     */
    private var lastRefreshTime: Long= TimeHelper.nowSeconds()
    init {
        // The context is taken from the WebView, so the bridge always acts on the activity that
        // owns the page it serves.
        this.context = webView.context
        this.webView = webView

    }

    /**
     * Exposed to page scripts through the JavaScript interface annotation. The message is pushed
     * through an Rx chain, so a message that cannot be mapped ends in onFailure instead of
     * throwing back into the bridge call.
     */
    @JavascriptInterface
    fun postMessage(msg: String) {
        Observable.just(msg)
                .map(webModelMapper)
                .compose(RxUtils.applySchedulers(context))
                .subscribe(object :BaseObserver<WebModel>(){
                    // A message that cannot be mapped to a WebModel lands here. It is only logged,
                    // and no callback is run, so the page never gets an answer.
                    override fun onFailure(errorMsg: String?) {
                        Log.e("NativeApis", "postMessage: $errorMsg")
                    }
                    override fun onSuccess(webModel: WebModel) {
                        // Dispatch runs first. The NAV_BAR_HIDDEN flag below is written only after
                        // workWebModel returns, so handlers running for this message still see the
                        // value stored by the previous message.
                        workWebModel(webModel)
                        // Every message that carries params updates the stored nav-bar flag.
                        // navBarHidden 1 stores true; any other value, including 0, stores false.
                        // A message without params leaves the flag untouched.
                        if (webModel.params != null) {
                            if (webModel.params.navBarHidden ==1){
                                SPStaticUtils.put(CommonVar.NAV_BAR_HIDDEN,true)
                            }else{
                                SPStaticUtils.put(CommonVar.NAV_BAR_HIDDEN,false)
                            }
                        }
                        // The listenInternet callback name is kept in storage under
                        // LISTEN_INTERNET_CALLBACK, in addition to the immediate reply its own
                        // branch sends.
                        if(webModel.func=="listenInternet")
                            SPStaticUtils.put(CommonVar.LISTEN_INTERNET_CALLBACK,webModel.callback)
                    }
                })
    }

    /**
     * 自动登录
     */
    fun autoLoginWithUserInfo(context: Context, callbackStr:String) {
        // Logs in again after token refresh has failed, then calls callbackStr with the new access
        // token. Stored credentials are read only when a preceding webLogin set loginState to
        // "login" and a name is stored. Otherwise username and password stay empty and loginType
        // stays "local:".
        var username = ""
        var password = ""
        var loginType = "local:"
        if (AppConfig.loginState == "login"&& SPStaticUtils.getString("name")!="") {
            username = SPStaticUtils.getString("name") as String
            password = SPStaticUtils.getString(CommonVar.USER_PASSWORD) as String
            // Names stored by webLogin carry the six-character "local:" prefix. substring(6) drops
            // it, so a stored name "local:alice" gives loginType "alice" while username keeps the
            // full prefixed value.
            if (username.contains("local:")) {
                loginType = username.substring(6)
            }
            // Clearing loginState means the stored credentials are picked up for one auto login
            // only. Later calls go out with empty username and password.
            AppConfig.loginState = ""
        }
        AppConfig.authMode=0
        LoadingHelper.getInstance().showLoading(context)
        // autoLoginUserInfo supplies the starting value and userInfoMapper turns it into the login
        // request. The loading dialog shown just above is dismissed in onComplete.
        Observable.just(autoLoginUserInfo())
                .concatMap(userInfoMapper(password,username,loginType))
                .compose<LoginModel>(RxUtils.applySchedulers(context))
                .subscribe(object : BaseObserver<LoginModel>() {
                    // Releases the checkToken gate so the page may check again, then stores the
                    // user id, login type and both tokens returned by the login.
                    override fun onSuccess(data: LoginModel) {
                        isCheckingToken = false
                        SPStaticUtils.put(CommonVar.USER_ID, data.user_id)
                        SPStaticUtils.put(CommonVar.LOGIN_TYPE, data.login_type)
                        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, data.access_token)
                        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, data.refresh_token)
                        SPStaticUtils.put(CommonVar.EXPIRES_IN, data.expires_in)
                        // EXPIRES_TIME is an absolute millisecond deadline. With expires_in of
                        // 7200 seconds it is the current time plus 7,200,000 ms, two hours ahead.
                        SPStaticUtils.put(CommonVar.EXPIRES_TIME, System.currentTimeMillis() + data.expires_in * 1000)
                        // Builds a call such as onToken("abc123") from the callback name and the
                        // new token. This is the same callback the page passed to checkToken or
                        // refreshToken, so the original request is answered here.
                        val js = callbackStr + "(" + "\"" + data.access_token + "\"" + ")"
                        webView!!.evaluateJavascript(js, autoLoginJsCallback)
                    }
                    // Releases the gate first. With no connection the failure only shows a toast
                    // and keeps all stored data, so a later attempt can still use it. With a
                    // connection the failure is treated as rejected credentials, and the user is
                    // logged out.
                    override fun onFailure(errorMsg: String?) {
                        isCheckingToken = false
                        if (!NetworkUtils.isConnected()){
                            ToastUtils.showRes(R.string.please_open_the_network,"～～～")
                        }else{
                            // clear() wipes every stored key, tokens and web cache included,
                            // before the logged-out flags are written back. Writing the flags
                            // before the clear would erase them again.
                            SPStaticUtils.clear()//清空数据
                            SPStaticUtils.put(CommonVar.IS_LOGGED_IN, false)
                            SPStaticUtils.put(CommonVar.IS_AUTO_LOGIN, false)
                            AppBootstrap.toLogin(context)
                        }
                    }

                    // Closes the loading dialog opened before the request started.
                    override fun onComplete() {
                        LoadingHelper.getInstance().dismissLoading()
                    }
                })
    }

    /**
     * Entry point for token renewal from checkToken, refreshToken and the retry path. It only
     * pulls the callback name out of the message so the renewed token reaches the same page
     * callback.
     */
    fun loginWithWebModel(webModel: WebModel, context: Context){
        val callbackStr = webModel.callback
        loginWithCallback(webModel, context, callbackStr)
    }

    fun loginWithCallback(webModel: WebModel, context: Context, callbackStr: String) {
        // Every call counts as one refresh attempt. Only a successful refresh resets the counter,
        // so once it has passed 2, each further failure goes straight to auto login.
        retryCount++
        val isRetry = retryCount>1
        // The second and later attempts are flagged to RequestWorksUtils.refreshToken as retries.
        // Each attempt gets a new CompositeDisposable of its own.
        RequestWorksUtils.refreshToken(context, CompositeDisposable(),isRetry, object : RequestWorksUtils.RequestCallback<LoginModel>() {
            // The renewed tokens replace the stored ones and the page receives the new access
            // token. The checkToken gate is released last.
            override fun onSuccess(data: LoginModel) {
                retryCount=0
                SPStaticUtils.put(CommonVar.ACCESS_TOKEN, data.access_token)
                SPStaticUtils.put(CommonVar.REFRESH_TOKEN, data.refresh_token)
                SPStaticUtils.put(CommonVar.EXPIRES_IN, data.expires_in)
                SPStaticUtils.put(CommonVar.EXPIRES_TIME, System.currentTimeMillis() + data.expires_in * 1000)
                val js = callbackStr + "(" + "\"" + data.access_token + "\"" + ")"
                webView!!.evaluateJavascript(js, loginJsCallback)
                isCheckingToken = false
            }

            // An offline error stops the chain, shows the WebView's no-network view and releases
            // the gate. An online error retries: retryCount is 1 after the first attempt and 2
            // after the second, so both of those retry. On the third failure it is 3, and auto
            // login takes over with the same callback.
            override fun onError(errorMsg: String?) {
                if (!NetworkUtils.isConnected()) {
                    webView!!.showNoNetwork(true)
                    isCheckingToken = false
                }else{
                    //前两次重新获取token，之后改为自动登录
                    if (retryCount>2){
                        autoLoginWithUserInfo(context, callbackStr)
                    }else{
                        loginWithWebModel(webModel, context)
                    }
                }
            }
        })
    }

    /**
     * 处理H5调用的原生方法

     * @param webModel webModel
     */
    @SuppressLint("ObsoleteSdkInt")
    fun workWebModel(webModel: WebModel) {
        // Runs one page request. Before the switch, setNavRightBtn rebuilds the right-hand menu of
        // a WebViewActivity, and the web cache may be cleared. The when block then matches func
        // exactly, and a name it does not list falls into the else branch. A blank func ends
        // processing with no reply.
        val func = webModel.func
        if (TextHelper.isBlank(func)) return

        // setNavRightBtn is handled here, ahead of the switch, and has no branch of its own in it.
        // It therefore also reaches else and gets a "no_func" reply when it carries a callback.
        val isNavRightBtn=func=="setNavRightBtn"

        if (isNavRightBtn){
            // Only a WebViewActivity is handled here. With any other host this message changes no
            // views.
            if (context is WebViewActivity){
                // With no image button, both right-hand views are hidden first. The text menu may
                // be made visible again below when show is 1.
                if (TextHelper.isEmpty(webModel.params.imageBtn)){
                    (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right).visibility=View.GONE
                    (context as WebViewActivity).findViewById<Button>(R.id.btn_image_right).visibility=View.GONE//图片消失
                }
                // An image button takes precedence over the text menu: the text view stays hidden,
                // and the activity receives the whole model plus its params to set up the image
                // button.
                if(!TextHelper.isEmpty(webModel.params.imageBtn)) {
                    (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right).visibility=View.GONE
                    (context as WebViewActivity).findViewById<Button>(R.id.btn_image_right).visibility=View.VISIBLE
                    (context as WebViewActivity).setRightBtnModel(webModel)
                    (context as WebViewActivity).setRightImageBtn(webModel.params)
                }else{
                    // show is converted with toInt(), so it must be a numeric string. 1 builds the
                    // text menu; any other number hides it and resets AppConfig.phoneNumber.
                    if (webModel.params.show.toInt()==1){
                        (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right).visibility=View.VISIBLE//文字出现
                        (context as WebViewActivity).menuTitles.clear()//清空的是名称的数组

                        // Close and refresh always go in first, with icons nav_exit and
                        // nav_refresh, and the page's own entries follow them. menuParams receives
                        // only the page's entries, none for the two fixed ones.
                        val btnRefresh: String = context!!.getString(R.string.button_refresh)
                        val btnClose: String = context!!.getString(R.string.button_close)
                        //先添加固定的
                        (context as WebViewActivity).menuTitles.add(btnClose)
                        (context as WebViewActivity).menuIcons.add("nav_exit")
                        (context as WebViewActivity).menuTitles.add(btnRefresh)
                        (context as WebViewActivity).menuIcons.add("nav_refresh")

                        // Several entries arrive as comma-separated lists. For example, titles
                        // "Share,Rule" with images "a,b" add two titles and two icons. They also
                        // add two params, read from the keys webString1 and webString2 of the JSON
                        // held in WebModel.paramsString.
                        if(webModel.params.titles.contains(",")){
                            val webString: JSONObject = GsonUtils.toJsonObject(GsonUtils.toJsonObject(WebModel.paramsString).toString())
                            val strsTitle = webModel.params.titles.split(",")
                            val strsImage = webModel.params.images.split(",")
                            for(title in strsTitle){
                                (context as WebViewActivity).menuTitles.add(title)
                            }
                            for(image in strsImage){
                                (context as WebViewActivity).menuIcons.add(image)
                            }
                            // The loop runs from 1 to size inclusive so the index matches the key
                            // suffix. JSONObject.getString throws a JSONException when a numbered
                            // key is absent.
                            for(index in 1..strsTitle.size){
                                val webCreate = "webString$index"
                                val strShare = webString.getString(webCreate)
                                (context as WebViewActivity).menuParams.add(strShare)
                            }
                        }else{
                            (context as WebViewActivity).menuTitles.add(webModel.params.titles)
                            (context as WebViewActivity).menuParams.add(webModel.params.webString1)
                            // A single entry without an image gets a built-in icon for three known
                            // titles. The first literal maps to nav_rule. The other two map to
                            // nav_partagree; the English one is compared in lower case. Any other
                            // title uses the images value exactly as given.
                            if(webModel.params.images == "" && (webModel.params.titles == "考勤规则" || webModel.params.titles == "批量通过" || webModel.params.titles.toLowerCase() == "batch passed")){
                                if(webModel.params.titles == "考勤规则"){
                                    (context as WebViewActivity).menuIcons.add("nav_rule")
                                }else{
                                    (context as WebViewActivity).menuIcons.add("nav_partagree")
                                }
                            }else{
                                (context as WebViewActivity).menuIcons.add(webModel.params.images)
                            }
                        }
                    }else{
                        (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right).visibility=View.GONE
                        AppConfig.phoneNumber = ""
                    }
                }
            }
        }
        webView!!.originalUrl
        val now = System.currentTimeMillis()
        // The web cache is cleared on every openHomePage. Otherwise it is cleared whenever the
        // millisecond clock falls in the first five seconds of a five-minute window. For example,
        // 900,003,000 modulo 300,000 leaves 3,000, which is below 5,000, so that call clears the
        // cache.
        if (func=="openHomePage"|| now%(1000*60*5)<5000){
            webView!!.clearCache(true)
        }
        when (func) {
            "QRCode" -> {
                //扫描
                val jsPickFileProcess = JsPickFileProcess()
                // Two permission layers: JsPickFileProcess.checkPermission runs first with the
                // scan kind, and only a positive answer leads on to the RxPermissions camera
                // request.
                jsPickFileProcess.checkPermission(JsPickFileProcess.KIND_SCAN, context as FragmentActivity) { hasPermission -> if (hasPermission) {
                    // The params object of the raw message is flattened into a query string for
                    // the scanner. {"a":"1","b":"2"} loses its braces and quotes to become
                    // a:1,b:2. Each pair becomes &a=1&b=2, and substring(1) drops the leading
                    // ampersand to give a=1&b=2. An empty paramsString leaves the previously
                    // stored query string in place.
                    if (WebModel.paramsString != "") {
                        var str:String = GsonUtils.toJsonObject(WebModel.paramsString).getString("params")
                        str = str.replace("{", "").replace("}", "").replace("\"", "")
                        val strs = str.split(",")
                        str = ""
                        for (i in strs.indices) {
                            val strs2 = strs[i].split(":")
                            for (j in strs2.indices) {
                                if (j == 0) {
                                    str = str + "&" + strs2[j] + "="
                                } else {
                                    str += strs2[j]
                                }
                            }
                        }
                        str = str.substring(1, str.length)
                        SPStaticUtils.put(CommonVar.KEY_QUERY_STRING, str)
                    }
                    //即便是申请成功了，依然要判断
                    RxPermissions(context as AppCompatActivity)
                            .requestEachCombined(Manifest.permission.CAMERA)
                            .subscribe(object :Consumer<Permission>{
                                override fun accept(permission: Permission) {
                                    // If granted, the scanner starts with request code 1, and the
                                    // page's callback name goes under the extra key callBack. If
                                    // denied with a rationale available, only a toast is shown. If
                                    // denied permanently, the user is sent to the app's settings
                                    // page.
                                    if (permission.granted) {
                                        //用户已经同意该权限
                                        val intent = Intent(context, CaptureActivity::class.java)
                                        intent.putExtra("callBack", webModel.callback)
                                        (context as AppCompatActivity).startActivityForResult(intent, 1)
                                    } else if (permission.shouldShowRequestPermissionRationale) {
                                        ToastUtils.show("拒绝权限申请")
                                    } else {
                                        //跳转设置页面，提醒用户手动打开权限
                                        PermissionHelper.openAppSetting(context)
                                    }
                                }
                            })
                } }
            }
            "TextToSpeech" -> {
                //语音合成
                if (context is WebViewActivity) {
                    (context as WebViewActivity).speak(webModel.params.gender, webModel.params.text)
                }
            }
            "noNetwork" -> {
                //无网络界面
                val noNetwork = Bundle()
                // The "morelang" setting picks the asset page. "english" and "chinese" are
                // explicit choices. An empty or "system" value follows the device language, where
                // any tag containing "zh" gets the Chinese page. Any other value leaves webUrl
                // unset in the bundle.
                var language=SPStaticUtils.getString("morelang")
                when (language) {
                    "english" -> {
                        noNetwork.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                    }
                    "chinese" ->  {
                        noNetwork.putString("webUrl", "file:///android_asset/NoNetwork.html")
                    }
                    "", "system" ->{
                        language= LanguageUtils.getLanguage(context)
                        if (language.contains("zh")){
                            noNetwork.putString("webUrl", "file:///android_asset/NoNetwork.html")
                        }else{
                            noNetwork.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                        }
                    }
                }
                ActivityUtils.start(context, WebViewActivity::class.java, noNetwork)
            }
            "getFontSize" -> {
                //调用客户端获取字体大小
                val scale = MyApplication.getContext()!!.resources.displayMetrics.scaledDensity
                val fontSize = webModel.callback + "(" + "\"" + scale.toString() + "\"" + ")"
                webView!!.evaluateJavascript(fontSize, fontSizeCallback)
            }
            "openThirdPartyApp" -> {
                //前往第三方app
                AppConfig.thirdAppPackage = webModel.params.packageName
                // The target package is stored in AppConfig before the URL is posted on EventBus,
                // so a subscriber handling ThirdEvent can read both.
                EventBus.getDefault().post(ThirdEvent(webModel.params.url))
            }
            "systemShare" -> {
                //原生分享
                val title = webModel.params.title
                val content = webModel.params.desc
                val imgUrl = webModel.params.icon
                val selUrl = webModel.params.url
                val callback = webModel.callback
                // Sharing is forwarded only when the host is a WebViewActivity. In other hosts the
                // request is dropped without a reply.
                if (context is WebViewActivity) {
                    (context as WebViewActivity).systemShare(title, content, selUrl, imgUrl, callback)
                }
            }
            "handleMemory" -> {
                //处理客户端本地存储
                val mode = webModel.params.mode.toLowerCase()
                // mode is lower-cased beforehand, so "GET" and "get" both read. Any other mode,
                // including an empty one, writes params.value under params.key.
                if (mode == "get") {
                    val value = SPStaticUtils.getString(webModel.params.key)
                    // JSONObject.quote wraps the value in double quotes and escapes quotes,
                    // backslashes and control characters, so a stored value a"b arrives as "a\"b".
                    // A missing or empty value arrives as the four-letter string 'null', not as
                    // JavaScript null.
                    val callbackStr = if (value != null && value != "") {
                        webModel.callback + "(" + JSONObject.quote(value) + ")"
                    } else {
                        webModel.callback + "('null')"
                    }
                    webView!!.evaluateJavascript(callbackStr, handleMemoryCallback)
                } else {
                    SPStaticUtils.put(webModel.params.key, webModel.params.value)
                }
            }
            "cleanCaches" -> {
                //清除缓存
                val callback = webModel.callback + "(" + "\"" + "1" + "\"" + ")"
                // Native caches are cleared before the WebView's own cache. The page gets "1" only
                // after both calls have returned.
                CacheCleanHelper.clearAllCache(context)
                webView!!.clearCache(true)
                webView!!.evaluateJavascript(callback, cleanCachesCallback)
            }
            "consultation" -> {
                // The return below leaves workWebModel entirely. For example, with the last
                // accepted call at second 100, a call at second 101 differs by 1 and is dropped,
                // while a call at second 102 is accepted and becomes the new reference.
                val now=TimeHelper.nowSeconds()
                //两次调用间隔小于2秒时忽略
                if (now-lastConsultationTime<2) return
                lastConsultationTime = now
                // The refreshIdentifier is handed to the host before any navigation, so it is set
                // even when the page is replaced in place.
                if (context is WebViewActivity) {
                    (context as WebViewActivity).setRefreshIdentifier(webModel.params.refreshIdentifier)
                } else if (context is HomeActivity) {
                    (context as HomeActivity).setScanResult(webModel.params.refreshIdentifier, webView)
                }
                // navBarHidden 0 opens a new WebViewActivity. Any other value, including 1,
                // replaces the current page in place with loadUrl.
                if (webModel.params.navBarHidden == 0) {
                    val bundle = Bundle()
                    bundle.putSerializable("webModel", webModel)
                    // When both colours are supplied, the new page gets the URL and the colours
                    // but no title or exit-button setting. Otherwise it gets the title and
                    // needExitBtn, the latter converted to a string.
                    if (webModel.params.titleRGB!=null&&webModel.params.bgRGB!=null){
                        bundle.putString("webUrl", webModel.params.url)
                        bundle.putString("titleRGB", webModel.params.titleRGB)
                        bundle.putString("bgRGB", webModel.params.bgRGB)
                        ActivityUtils.start(context,WebViewActivity::class.java,bundle)
                    }else{
                        bundle.putString("webUrl", webModel.params.url)
                        bundle.putString("needExitBtn", webModel.params.needExitBtn.toString())
                        bundle.putString("title", webModel.params.title)
                        when {
                            // URLs with this prefix open a native chat screen through ChatLauncher
                            // after the chat-kind permission check, instead of opening a web page.
                            // All other URLs go to WebViewActivity.
                            webModel.params.url.startsWith("https://webchat.7moor.com")->{
                                val jsPickFileProcess = JsPickFileProcess()
                                jsPickFileProcess.checkPermission(JsPickFileProcess.KIND_CHAT, context as FragmentActivity) { hasPermission ->
                                    if (hasPermission) {
                                        val uri = Uri.parse(webModel.params.url)
                                        uri.queryParameterNames
                                        // The three query parameters must be present, since each
                                        // one is unwrapped with !!. otherParams is reduced from a
                                        // form like {"key": "v1"} to key:v1. The part after the
                                        // first colon, v1, is passed as the second argument to
                                        // open.
                                        val accessId = uri.getQueryParameter("accessId")!!
                                        val clientId = uri.getQueryParameter("clientId")!!
                                        val otherParams = uri.getQueryParameter("otherParams")!!
                                        val str = otherParams.replace("{", "").replace("}", "").replace("\"", "")
                                        val newStr: String = Regex("\\s").replace(str, "")
                                        val strs = newStr.trim().split(":")
                                        Log.i("", (accessId+ clientId)+strs[1])
                                        ChatLauncher(context as FragmentActivity).open(accessId,strs[1],clientId)
                                    }
                                }
                            }
                            else ->{
                                ActivityUtils.start(context,WebViewActivity::class.java,bundle)
                            }
                        }
                    }
                } else {
                    webView!!.loadUrl(webModel.params.url)
                }
            }
            "openApp" -> {
                //打开应用市场
                try {
                    // Opens this app's own store listing through a market: URI.
                    // FLAG_ACTIVITY_NEW_TASK lets it start from any context. When no installed app
                    // handles the URI, startActivity throws ActivityNotFoundException, which is
                    // caught here and turned into a toast.
                    val uri = Uri.parse("market://details?id=" + context!!.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context!!.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.show("您尚未安装任何市场", 0)
                }
            }
            "setMsgBadgeNum" -> {
                (context as HomeActivity).updateBadge(webModel.params.num)
            }
            "logout" -> {
                //退出
                AppBootstrap.toLogin(context)
            }
            "getSIMCountryCode" -> {
                //国家码
                val tm = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Each CountryCodes entry is read as two comma-separated fields: the value to
                // return first, and the ISO code second. The SIM's ISO code is upper-cased before
                // comparison, so entries must hold upper-case codes. The first match wins, and
                // with no SIM or no match the page receives "".
                val simCountryIso = tm.simCountryIso.toUpperCase()
                var countryCode = ""
                val rl = context!!.resources
                val countryArray = rl.getStringArray(R.array.CountryCodes)
                for (i in countryArray.indices) {
                    val strs = countryArray[i].split(",")
                    val item = strs[1].trim()
                    if (item==simCountryIso.trim()) {
                        countryCode = strs[0]
                        break
                    }
                }
                val getSimCallback = webModel.callback + "(" + "\"" + countryCode + "\"" + ")"
                webView!!.evaluateJavascript(getSimCallback, countryCodeCallback)
            }
            "webLogin" -> {
                // The model is always posted on EventBus. Only when loginState is "home" does this
                // branch also store the prefixed name and password, set loginState to "login" and
                // open LoginActivity. That state is what lets autoLoginWithUserInfo read the
                // stored name.
                EventBus.getDefault().post(webModel)
                if (AppConfig.loginState == "home"){
                    AppConfig.loginState = "login"
                    SPStaticUtils.put("name","local:"+webModel.params.username)
                    SPStaticUtils.put("passw",webModel.params.password)
                    val intent = Intent(context,LoginActivity::class.java)
                    context!!.startActivity(intent)
                }
            }
            "changeNavBarHidden" -> {
                //隐藏导航栏
                if (context is WebViewActivity) {
                    // navBarHidden 1 hides the title bar, and any other value shows it. Only
                    // WebViewActivity and SelectOrganizationActivity hosts are affected.
                    val isHidden = webModel.params.navBarHidden
                    (context as WebViewActivity).findViewById<TextView>(R.id.tv_title).visibility = if (isHidden == 1) View.GONE else View.VISIBLE
                } else if (context is SelectOrganizationActivity) {
                    val isHidden = webModel.params.navBarHidden
                    (context as SelectOrganizationActivity).findViewById<TextView>(R.id.tv_title).visibility = if (isHidden == 1) View.GONE else View.VISIBLE
                }
            }
            "getCacheSize" -> {
                // The size text is whatever CacheCleanHelper reports, passed inside double quotes.
                val cacheSize = CacheCleanHelper.getTotalCacheSize(context)
                val cacheSizeJSString = webModel.callback + "(" + "\"" + cacheSize + "\"" + ")"
                webView!!.evaluateJavascript(cacheSizeJSString, cacheSizeCallback)
            }
            "checkToken" -> {
                //处理js检测token是否过期
                if (isCheckingToken) return
                // While a check is in flight, a second checkToken returns without any reply. The
                // flag is cleared on each reply path below, or by the login chain when renewal is
                // needed.
                isCheckingToken = true
                val now = System.currentTimeMillis()
                // The token is read before the request, so the page receives this stored value
                // whenever the check ends without renewal.
                val token = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
                var callbackStr = webModel.callback
                // Server checks are at least 30 seconds apart. lastTokenCheckTime is updated
                // before the request starts, so calls inside the window use the stored token even
                // while this request is still running.
                if (now - lastTokenCheckTime >30*1000){
                    lastTokenCheckTime =now
                    Observable.just(SPStaticUtils.getString(CommonVar.ACCESS_TOKEN))
                            .concatMap(object : Function<String,Observable<ChackTokenModel>> {
                                override fun apply(t: String): Observable<ChackTokenModel> {
                                    return AppConfig.getInstance().apiService.checkToken(LanguageUtils.getLanguage(context),t)
                                }
                            })
                            .compose(RxUtils.applySchedulers(context))
                            .subscribe(object :BaseObserver<ChackTokenModel>(){
                                override fun onSuccess(data: ChackTokenModel) {
                                    // The token's exp value decides the outcome. An expired token
                                    // goes to renewal through loginWithWebModel, which answers the
                                    // same callback with the new token.
                                    if (DateHelper.isTokenExpired(data.exp,true)){
                                        loginWithWebModel(webModel, context!!)
                                    }else{
                                        callbackStr = callbackStr +"(" + "\"" + token+ "\"" + ")"
                                        webView!!.evaluateJavascript(callbackStr, checkTokenSuccessCallback)
                                        isCheckingToken = false
                                    }
                                }
                                override fun onFailure(errorMsg: String?) {
                                    // Only error text containing "invalid_token" triggers renewal.
                                    // Any other failure, such as a timeout, still replies with the
                                    // stored token.
                                    if (errorMsg!!.contains("invalid_token")){
                                        loginWithWebModel(webModel, context!!)
                                    }else{
                                        callbackStr = callbackStr +"(" + "\"" + token+ "\"" + ")"
                                        webView!!.evaluateJavascript(callbackStr, checkTokenErrorCallback)
                                        isCheckingToken = false
                                    }
                                }
                            })
                }else{
                    // Within the 30-second window the stored token is returned without contacting
                    // the server, and the gate is released at once.
                    callbackStr +="(" + "\"" + token+ "\"" + ")"
                    webView!!.evaluateJavascript(callbackStr, checkTokenCallback)
                    isCheckingToken=false
                }
            }
            "setAlarmClock" -> {
                //设置闹钟
                RxPermissions(context as WebViewActivity)
                        .requestEachCombined(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                        .subscribe(object :Consumer<Permission>{
                            override fun accept(permission: Permission) {
                                if (permission.granted) {
                                    //用户已经同意该权限
                                    val event = CalendarEvent(webModel.params.taskTheme, webModel.params.taskRemark,
                                            webModel.params.taskPlace, System.currentTimeMillis(),
                                            System.currentTimeMillis() + 60000, 0, null)
                                    val result = CalendarHelper.addCalendarEvent(context, event)
                                    // A result of 0 also sets an alarm for the current hour and
                                    // minute, taken from a Calendar set to the same instant. -1
                                    // and -2 only show toasts; any other value shows nothing.
                                    if (result == 0) {
                                        val stamp = System.currentTimeMillis()
                                        val gc = Calendar.getInstance()
                                        gc.timeInMillis = stamp
                                        AlarmHelper.setAlarm(context, webModel.params.taskTheme, gc.get(Calendar.HOUR_OF_DAY).toLong(), gc.get(Calendar.MINUTE), 1)
                                        ToastUtils.show("日程写入成功")
                                    } else if (result == -1) {
                                        ToastUtils.show("写入失败")
                                    } else if (result == -2) {
                                        ToastUtils.show("没有权限")
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    ToastUtils.show("拒绝权限申请")
                                } else {
                                    //跳转设置页面，提醒用户手动打开权限
                                    PermissionHelper.openAppSetting(context)
                                }
                            }
                        })
            }
            "openH5Vc" -> {
                //打开NPC自己的H5界面
                val openH5Js = webModel.callback + "()"
                // The callback is run with no arguments.
                webView!!.evaluateJavascript(openH5Js, openH5Callback)
            }
            "openGaodMap" -> {
                //打开高德地图APP
                if (!PermissionHelper.isAppInstalled("com.autonavi.minimap")){
                    ToastUtils.show("您尚未安装高德地图")
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("market://details?id=com.autonavi.minimap")
                    }
                    if (intent.resolveActivity(context!!.packageManager) != null) {
                        context!!.startActivity(intent)
                    }
                } else {
                    context!!.packageManager.getLaunchIntentForPackage("com.autonavi.minimap")?.let { context!!.startActivity(it) }
                }
            }
            "getLocation" -> {
                //获取手机经纬度
                val jsPickFileProcess = JsPickFileProcess()
                // The JsPickFileProcess location check runs first. The RxPermissions request
                // follows only on a positive answer.
                jsPickFileProcess.checkPermission(JsPickFileProcess.KIND_LOCATION, context as FragmentActivity) { hasPermission ->
                    if(hasPermission){
                        RxPermissions(context as AppCompatActivity)
                                .requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                .subscribe(object :Consumer<Permission>{
                                    override fun accept(permission: Permission) {
                                        if (permission.granted) {
                                            //用户已经同意该权限
                                            if (context is MainActivity) {
                                                // In MainActivity, lastKnownLocation is read right
                                                // after startLocation. The reply therefore reflects
                                                // the last fix the client already holds, and a null
                                                // location sends no reply.
                                                val locationClient = (context as MainActivity).locationClient
                                                locationClient!!.startLocation()
                                                val location = locationClient.lastKnownLocation
                                                if (location != null) {
                                                    val locationJs: String
                                                    var str = ""
                                                    when {
                                                        // errorCode 0 replies with a JSON object of address,
                                                        // latitude and longitude, also cached in ObjectCache
                                                        // under LOCATION. errorCode 4 shows a toast and
                                                        // evaluates an empty script. Any other code restarts
                                                        // location and calls the callback with no arguments.
                                                        location.errorCode == 0 -> {
                                                            val addr = location.address//获取详细地址信息
                                                            val latitude = location.latitude
                                                            val longitude = location.longitude
                                                            val locationModel = LocationModel()
                                                            locationModel.locationName = addr
                                                            locationModel.latitude = latitude
                                                            locationModel.longitude = longitude
                                                            str = GsonUtils.toJson(locationModel)
                                                            ObjectCache.put(CommonVar.LOCATION, locationModel)
                                                            locationJs = webModel.callback + "(" + str + ")"
                                                        }
                                                        location.errorCode == 4 -> {
                                                            ToastUtils.show("请检查是否网络是否正常")
                                                            locationJs = ""
                                                        }
                                                        else -> {
                                                            locationClient.startLocation()
                                                            locationJs = webModel.callback + "()"
                                                        }
                                                    }
                                                    webView!!.evaluateJavascript(locationJs, locationResultCallback)
                                                }
                                            } else if (context is WebViewActivity) {
                                                (context as WebViewActivity).restartLocation()
                                                (context as WebViewActivity).setCallbackName(webModel.callback)
                                            } else if (context is HomeActivity) {
                                                (context as HomeActivity).restartLocation()
                                                (context as HomeActivity).setCallbackName(webModel.callback)
                                            }
                                        } else if (permission.shouldShowRequestPermissionRationale) {
                                            ToastUtils.show("拒绝权限申请")
                                        } else {
                                            //跳转设置页面，提醒用户手动打开权限
                                            PermissionHelper.openAppSetting(context)
                                        }
                                    }
                                })
                    }
                }
            }
            "setNavTitle" -> {
                // Only a WebViewActivity takes the new title. Other hosts ignore the request.
                if (context is WebViewActivity) (context as WebViewActivity).setNavTitle(webModel.params.title)
            }
            "setBadgeNum" -> {
                //设置应用角标
                val badgeNum = webModel.params.badgeNum
                // badgeNum is converted with toInt(), so it must be a numeric string.
                BadgeHelper.setBadgeNum(badgeNum.toInt(), context)
            }
            "openCamera" -> {
                //打开相机
                val jsPickFileProcess = JsPickFileProcess()
                // A callback object built from this bridge and the model is handed to the
                // permission check, which calls it with the result.
                jsPickFileProcess.checkPermission(JsPickFileProcess.KIND_CAMERA, context as FragmentActivity, openCameraCallback(this@NativeApis, webModel))
            }
            "getWiFi" -> {
                //获取手机网络相关
                val netClass = NetworkUtils.getNetworkType()
                val needStr: String?
                when (netClass) {
                    // On Wi-Fi, the SSID and BSSID are sent as a JSON object literal rather than a
                    // quoted string. 2G, 3G and 4G reply "1". Any other type, including no
                    // connection, replies "0".
                    NetworkUtils.NetworkType.NETWORK_WIFI -> {
                        val wifiName = NetworkUtils.getSSID(context)
                        val wifiBssid = NetworkUtils.getBSSID(context)
                        val wifiBssidModel = WifiBssidModel()
                        wifiBssidModel.BSSID=wifiBssid
                        wifiBssidModel.SSID = wifiName
                        val wifiData = GsonUtils.toJson(wifiBssidModel)
                        needStr = webModel.callback + "(" + wifiData + ")"
                    }
                    NetworkUtils.NetworkType.NETWORK_4G -> needStr = webModel.callback + "(\"1\")"
                    NetworkUtils.NetworkType.NETWORK_3G -> needStr = webModel.callback + "(\"1\")"
                    NetworkUtils.NetworkType.NETWORK_2G -> needStr = webModel.callback + "(\"1\")"
                    else -> needStr = webModel.callback + "(\"0\")"
                }
                webView!!.evaluateJavascript(needStr, wifiCallback)
            }
            "refreshToken" -> {
                //刷新token
                if (context==null) return
                // Takes the elapsed time since lastRefreshTime. Over 20 seconds: a token that has
                // not expired is returned directly, and the time is recorded even when the token
                // has expired. Under 2 seconds: the call is ignored. Anything else goes to
                // renewal. For example, 10,000 ms triggers renewal, and 25,000 ms with a valid
                // token replies at once.
                val newtime = System.currentTimeMillis()
                val outtime = newtime - lastRefreshTime
                //超过20秒且token未过期时直接返回token，2秒内的重复调用忽略，其余情况重新获取token
                var isRfresh=false
                if (outtime>20*1000){
                    if (!DateHelper.isTokenExpired(0,false)){
                        val refreshToken = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
                        val tokenJs = webModel.callback + "(" + "\"" + refreshToken + "\"" + ")"
                        webView!!.evaluateJavascript(tokenJs, refreshTokenCallback)
                        isRfresh = true
                    }
                    // The timestamp moves only in this branch, so calls between 2 and 20 seconds
                    // keep renewing until one arrives more than 20 seconds after it.
                    lastRefreshTime = newtime
                }else if (outtime<2*1000){
                    isRfresh = true
                }
                if (!isRfresh){
                    loginWithWebModel(webModel, context!!)
                }
            }
            "openNavController" -> {
                //使用传过来的className跳转
                if (webModel.params.className.startsWith("NPCCheckPasswordViewController",true)){
                    ActivityUtils.start(context,ValidatePasswordActivity::class.java)
                }else if (webModel.params.className.startsWith("NPCFixPasswordViewController",true)){
                    ActivityUtils.start(context,ChangeNewPasswordActivity::class.java)
                }
            }
            "getTimeZone" -> {
                val cstCallback = webModel.callback + "(" + "\"" + DateHelper.getTimeZone() + "\"" + ")"
                // The time-zone text from DateHelper is sent inside double quotes.
                webView!!.evaluateJavascript(cstCallback, timeZoneCallback)
            }
            "back" -> {
                //返回
                webView!!.let {
                    // Goes back only when the WebView has history. Otherwise nothing happens and
                    // the page gets no reply.
                    if (it.canGoBack()){
                        it.goBack()
                    }
                }
            }
            "changeWebURL" -> {
                // Loads the new URL in this same WebView. No new activity is opened.
                webView!!.loadUrl(webModel.params.url)
            }
            "loadingH5Hide" -> {
                LoadingHelper.getInstance().hideH5Loading()
            }
            "loadingH5Show" -> {
                LoadingHelper.getInstance().showH5Loading(context)
            }
            "saveCache" -> {
                // The value is kept both in WebCacheHelper and under WEB_CACHE, which getCache
                // reads back later.
                WebCacheHelper.save(webModel.params.value)
                SPStaticUtils.put(CommonVar.WEB_CACHE,webModel.params.value)
            }

            "messageShellPop" -> {
                val js = webModel.callback + "(\"false\")"
                // Always replies "false".
                webView!!.evaluateJavascript(js, messageShellCallback)
            }
            "recgFaceCamera" -> {
                //面部识别
                val getRecCropFaceCallback = recgFaceCallback(this@NativeApis, webModel)
                val jsPickFileProcess = JsPickFileProcess()
                // Same pattern as openCamera, with the face-recognition callback object as the
                // permission result handler.
                jsPickFileProcess.checkPermission(JsPickFileProcess.KIND_CAMERA, context as FragmentActivity, getRecCropFaceCallback)
            }
            "getAppCode" -> {
                val getAppCodeCallback = webModel.callback + "(\"" + CommonVar.APP_CODE + "\")"
                // Replies with the constant CommonVar.APP_CODE inside double quotes.
                webView!!.evaluateJavascript(getAppCodeCallback, appCodeCallback)
            }
            "vibrate" -> {
                //H5震动反馈
                VibrateHelper.vibrate(context, -1)
            }

            "getLanguage" -> {
                //获取当前应用语言
                val language = LanguageUtils.getLanguage(context)
                val getCurLanguage = webModel.callback + "(" + "\"" + language + "\"" + ")"
                // Replies with the language tag that LanguageUtils reports for the host context.
                webView!!.evaluateJavascript(getCurLanguage, languageCallback)
            }
            "getImages" -> {
                //获取图片
                val jsPickFileProcess = JsPickFileProcess()
                jsPickFileProcess.checkPermission(JsPickFileProcess.KIND_ALBUM, context as FragmentActivity) { hasPermission ->  if (hasPermission){
                    // The album opens only in a WebViewActivity. The upload settings are written
                    // to SPStaticUtils and AppConfig first, so the crop and upload code can read
                    // them after the picker returns.
                    if(context is WebViewActivity) {
                        SPStaticUtils.put("imgCount",webModel.params.imgCount)
                        AppConfig.imageCount = webModel.params.imgCount.trim()
                        AppConfig.uploadImageUrl = webModel.params.uploadImgUrl
                        SPStaticUtils.put("orgId",webModel.params.orgId)
                        SPStaticUtils.put("memberId",webModel.params.memberId)
                        SPStaticUtils.put("appCode",webModel.params.appCode)
                        SPStaticUtils.put("uploadImgUrl", webModel.params.appCode)
                        //打开相册
                        val builder = EasyPhotos.createAlbum((context as WebViewActivity), false, GlideEngineModel.getInstance())
                        builder.setFileProviderAuthority(openCameraCallback.FILE_PROVIDER)
                        // imgCount is converted with toInt() to become the selection limit, so it
                        // must be a numeric string.
                        builder.setCount(webModel.params.imgCount.toInt())// 最大可选择数
                        builder.setPuzzleMenu(false)
                        builder.setOriginalMenu(true, true, null)
                        builder.start(object : SelectCallback() {
                            override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                                val list = ArrayList<String>()
                                for (selectedPhoto in photos) {
                                    list.add(selectedPhoto.path)
                                }
                                Log.i("file开始传的值", list.toString())
                                // With a limit of "1", the chosen photo is cropped instead of
                                // uploaded directly. The loop keeps the last photo's URI, which is
                                // the only one possible here. The page's callback is parked in
                                // AppConfig.cropCallback for when the crop finishes.
                                if(AppConfig.imageCount == "1"){
                                    //单选时先裁剪图片
                                    AppConfig.cropCallback = webModel.callback
                                    // The crop output path is fixed, so each crop overwrites the
                                    // previous uCrop.jpg in the cache directory.
                                    val imageUri = Uri.fromFile(File((context as WebViewActivity).cacheDir, "uCrop.jpg"))
                                    var uri =""
                                    for (photo in photos){
                                        uri=photo.uri.toString()
                                    }
                                    val options = UCrop.Options()
                                    val uCrop = UCrop.of(Uri.parse(uri), imageUri)
                                    options.setToolbarTitle("履职积分制")
                                    options.setHideBottomControls(true)
                                    options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
                                    options.setToolbarColor(Color.parseColor("#ff282828"))
                                    options.setStatusBarColor(Color.parseColor("#ff282828"))
                                    uCrop.withOptions(options)
                                    val bundle=Bundle()
                                    val intent = uCrop.getIntent(context as WebViewActivity)
                                    // setClass swaps in MyUCropActivity while keeping the extras
                                    // UCrop put on the intent. The result comes back under
                                    // UCrop.REQUEST_CROP.
                                    intent.setClass(context as WebViewActivity ,MyUCropActivity::class.java)
                                    ActivityCompat.startActivityForResult(context as WebViewActivity, intent, UCrop.REQUEST_CROP, bundle)
                                }else{
                                    // With more than one allowed, the selected file paths are
                                    // uploaded directly through PhotoSelectActivity.photoselect.
                                    PhotoSelectActivity.photoselect.uploadImages(context as WebViewActivity,list,webView,webModel)
                                }
                            }
                        })
                    }
                } }
            }
            "openMessage" -> {
                //打开消息通知权限
                if (PermissionHelper.openNotificationSetting(context)) {
                    // The toast appears only when the helper returns true.
                    ToastUtils.show("消息通知权限已开启")
                }
            }
            "openSystemMap" -> {
                //打开手机系统地图
                val intent = Intent()
                // The map screen starts with request code 666 and receives the page's callback
                // name under the extra key callback. The context is cast to WebViewActivity for
                // this.
                intent.setClass(context!!, MapViewActivity::class.java)
                intent.putExtra("callback",webModel.callback)
                ActivityCompat.startActivityForResult(context as WebViewActivity, intent, 666, Bundle())
            }
            "openNativeH5View" -> {
                // type_a opens the service agreement and type_b the privacy policy, with the
                // language chosen as for noNetwork. Both cast the context to HomeActivity, and
                // other types are ignored.
                when (webModel.params.type) {
                    "type_a" -> {
                        //跳转服务协议
                        val serviceUrl = Bundle()
                        var language=SPStaticUtils.getString("morelang")
                        when (language) {
                            "english" -> {
                                serviceUrl.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                            }
                            "chinese" ->  {
                                serviceUrl.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                            }
                            "", "system" ->{
                                language= LanguageUtils.getLanguage(context)
                                if (language.contains("zh")){
                                    serviceUrl.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                                }else{
                                    serviceUrl.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                                }
                            }
                        }
                        ActivityUtils.start(context as HomeActivity, WebViewActivity::class.java, serviceUrl)
                    }
                    "type_b" -> {
                        //跳转隐私政策
                        val privacyPolicyUrl = Bundle()
                        var language=SPStaticUtils.getString("morelang")
                        when (language) {
                            "english" -> {
                                privacyPolicyUrl.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                            }
                            "chinese" ->  {
                                privacyPolicyUrl.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                            }
                            "", "system" ->{
                                language= LanguageUtils.getLanguage(context)
                                if (language.contains("zh")){
                                    privacyPolicyUrl.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                                }else{
                                    privacyPolicyUrl.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                                }
                            }
                        }
                        ActivityUtils.start(context as HomeActivity, WebViewActivity::class.java, privacyPolicyUrl)
                    }
                }
            }
            "webGuidanceShow" -> {
                val webGuidanceBoolean = webModel.params.show
                // show is compared as the strings "1" and "0" here, whereas setNavRightBtn
                // converts it with toInt(). Any other value changes nothing.
                when (webGuidanceBoolean) {
                    "1" -> {
                        //导航和tabbar都隐藏
                        if (context is HomeActivity) {
                            (context as HomeActivity).findViewById<BottomNavigationView>(R.id.bottomNaView).visibility = View.GONE
                        } else if (context is WebViewActivity) {
                            (context as WebViewActivity).findViewById<CrowView>(R.id.iv_back).visibility = View.GONE//返回键
                            (context as WebViewActivity).findViewById<TextView>(R.id.tv_title).visibility = View.GONE//标题
                        }
                    }
                    "0" -> {
                        //导航和tabbar都显示
                        if (context is HomeActivity) {
                            (context as HomeActivity).findViewById<BottomNavigationView>(R.id.bottomNaView).visibility = View.VISIBLE
                        } else if (context is WebViewActivity) {
                            (context as WebViewActivity).findViewById<CrowView>(R.id.iv_back).visibility = View.VISIBLE//返回键
                            (context as WebViewActivity).findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE//标题
                        }
                    }
                }
            }
            "requestFail" -> {
                // Shows the host's no-network layout. Hosts other than WebViewActivity and
                // HomeActivity are left unchanged.
                if (context is WebViewActivity) {
                    (context as WebViewActivity).findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                } else if (context is HomeActivity){
                    (context as HomeActivity).findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                }
            }
            "listenInternet" -> {
                // Replies at once with the current connectivity as "1" or "0". postMessage also
                // stores this callback name.
                val listenInternetStr = if (NetworkUtils.isConnected()) {
                    "(\"1\")"
                } else {
                    "(\"0\")"
                }
                val listenInternetCallbackStr = webModel.callback + listenInternetStr
                webView!!.evaluateJavascript(listenInternetCallbackStr, listenInternetCallback)
            }
            "shareMiniProgram" -> {
                val wxTitle = webModel.params.title
                val wxContent = webModel.params.desc
                val imgUrl = webModel.params.icon
                val selUrl = webModel.params.url
                // The userName field is passed as the appid argument. Only a WebViewActivity
                // shares; other hosts ignore the request.
                val appid = webModel.params.userName
                val path = webModel.params.path
                val shareMiniProgramCallback = webModel.callback
                if (context is WebViewActivity) {
                    (context as WebViewActivity).shareMiniProgram(wxTitle, wxContent, selUrl, imgUrl, appid, path, shareMiniProgramCallback)
                }
            }
            "getNotificationOpenState" -> {
                // Replies "1" when notifications are enabled for the app, and "0" otherwise.
                val str = if (PermissionHelper.isNotificationEnabled(context)) {
                    "(\"1\")"
                } else {
                    "(\"0\")"
                }
                val getNotificationCallback = webModel.callback + str
                webView!!.evaluateJavascript(getNotificationCallback, notificationCallback)
            }
            "goToWifi" -> {
                val callIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                // Opens the system Wi-Fi settings. No reply is sent.
                context!!.startActivity(callIntent)
            }
            "getVersion" -> {
                val versionName = PermissionHelper.getVersionName()
                // The version name is sent inside double quotes.
                val versionJs = webModel.callback + "(" + "\"" + versionName + "\"" + ")"
                webView!!.evaluateJavascript(versionJs, versionCallback)
            }
            "webviewClosed" -> {
                // js关闭webview调用android返回方法
                val appManager = AppManager.instance
                val stack = appManager.getActivityStack()
                // When the only activity left is SelectOrganizationActivity, it goes to login
                // instead of finishing it. The return skips the finish call. Every other host is
                // cast to AppCompatActivity and finished.
                if (stack.size==1){
                    if (context is SelectOrganizationActivity){
                        AppBootstrap.toLogin(context)
                        return
                    }
                }
                (context as AppCompatActivity).finish()
            }
            "goToSetting" -> {
                //跳转应用设置界面
                PermissionHelper.openAppSetting()
            }
            "getCache" -> {
                //获取本地存储
                val cache = SPStaticUtils.getString(CommonVar.WEB_CACHE)
                // Same reply rules as handleMemory: the stored WEB_CACHE value is escaped by
                // JSONObject.quote, and an absent value arrives as the string 'null'.
                val getCacheJs = if (cache != null && cache != "") {
                    webModel.callback + "(" + JSONObject.quote(cache) + ")"
                } else {
                    webModel.callback + "('null')"
                }
                webView!!.evaluateJavascript(getCacheJs, getCacheCallback)
            }
            "getToken" -> {
                //获取token
                val token = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
                // The token is wrapped in single quotes, unlike the double-quoted replies
                // elsewhere.
                val getTokenJs = webModel.callback + "('" + token + "')"
                webView!!.evaluateJavascript(getTokenJs, getTokenCallback)
            }
            "openHomePage" -> {
                //首页跳转
                SPStaticUtils.put(CommonVar.HOME_NAME,webModel.params.homeName,true) //将原生唯一标识存入本地
                // The three native page identifiers are stored first, then the three URLs.
                // nullToEmpty turns a missing URL into "".
                SPStaticUtils.put(CommonVar.MESSAGE_NAME,webModel.params.messageName,true) //将原生唯一标识存入本地
                SPStaticUtils.put(CommonVar.MY_NAME,webModel.params.myName,true) //将原生唯一标识存入本地
                SPStaticUtils.put(CommonVar.HOME_URL, TextHelper.nullToEmpty(webModel.params.homeURL))
                SPStaticUtils.put(CommonVar.MESSAGE_URL, TextHelper.nullToEmpty(webModel.params.messageURL))
                SPStaticUtils.put(CommonVar.MY_URL, TextHelper.nullToEmpty(webModel.params.myURL))
                SPStaticUtils.put(CommonVar.ORG_ID,
                        Uri.parse(TextHelper.nullToEmpty(webModel.params.homeURL).replace("#/","")).getQueryParameter("orgId")
                        )
                // From SelectOrganizationActivity, every activity is finished and HOME_WEB_URL is
                // derived by swapping ORG_HOST_URL for HOME_HOST_URL in WEB_URL. HomeActivity is
                // then started.
                if (context is SelectOrganizationActivity){
                    AppManager.instance.finishAllActivity()
                    SPStaticUtils.put(CommonVar.HOME_WEB_URL,SPStaticUtils.getString(CommonVar.WEB_URL).replace(AppConfig.ORG_HOST_URL,AppConfig.HOME_HOST_URL))
                    ActivityUtils.start(context,HomeActivity::class.java)
                }else if(context !is HomeActivity){
                    AppConfig.reloadHomePages=1
                    AppConfig.pendingLanguage="zh"
                    (context as WebViewActivity).finish()
                }
            }
            "passPramToNowView" -> {
                // The script runs in this same page through a javascript: URL.
                webView!!.loadUrl("javascript:" + webModel.params.callNowViewJS)
            }
            "passPramToLastView" -> {
                // The script is always posted on EventBus. From a WebViewActivity it is also kept
                // in AppConfig with a pending flag of 1.
                EventBus.getDefault().post(webModel.params.callLastViewJS)
                if (context is WebViewActivity) {
                    AppConfig.lastViewJsPending = 1
                    AppConfig.lastViewJs = webModel.params.callLastViewJS
                }
            }
            "setStatusBarColor" -> {
                //设置状态栏背景颜色
                val bColor: Int
                val rColor: Int
                val gColor: Int
                // All three channels must be present and the host must be a WebViewActivity.
                // Otherwise the request changes nothing.
                if (webModel.params.rValue != null && webModel.params.gValue != null && webModel.params.bValue != null && context is WebViewActivity) {
                    rColor = webModel.params.rValue!!//画顶部的红色
                    gColor = webModel.params.gValue!!//画顶部的绿色
                    bColor = webModel.params.bValue!!//画顶部的蓝色
                    //背景色为白色(255,255,255)时标题使用黑色，否则使用白色
                    val redColor = webModel.params.rValue
                    val greenColor = webModel.params.gValue
                    val blueColor = webModel.params.bValue
                    // Pure white (255,255,255) gives black title and back text; any other colour,
                    // for example (40,40,40), gives white. colorMode is read through the class
                    // name on CrowView and RightCornerView, so the choice applies to every
                    // instance of those views.
                    if (redColor != null && redColor == 255 && greenColor != null && greenColor == 255 && blueColor != null && blueColor == 255) {
                        //表示返回按钮不需要变，标题颜色是黑色
                        CrowView.colorMode = ""
                        RightCornerView.colorMode  = ""
                        (context as WebViewActivity).findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                        (context as WebViewActivity).findViewById<TextView>(R.id.btn_back).setTextColor(Color.BLACK)
                        StatusBarUtil.setStatusBar((context as WebViewActivity), true ,false)
                    } else {
                        //表示返回按钮需要变，标题颜色是白色
                        CrowView.colorMode = "change"
                        RightCornerView.colorMode  = "changeRightCorner"
                        (context as WebViewActivity).findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                        (context as WebViewActivity).findViewById<TextView>(R.id.btn_back).setTextColor(Color.WHITE)
                        //使状态栏前景颜色改变
                        StatusBarUtil.setStatusBar((context as WebViewActivity), false,false)
                    }
                    (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                            .setBackgroundColor(Color.rgb(rColor, gColor, bColor))
                    (context as WebViewActivity).findViewById<View>(R.id.view3)
                            .setBackgroundColor(Color.rgb(rColor, gColor, bColor))
                    (context as WebViewActivity).window.statusBarColor = Color.rgb(rColor, gColor, bColor)
                    (context as WebViewActivity).findViewById<CrowView>(R.id.iv_back)
                            .setBackgroundColor(Color.rgb(rColor, gColor, bColor))
                    (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right)
                            .setBackgroundColor(Color.rgb(rColor, gColor, bColor))
                    (context as WebViewActivity).findViewById<TextView>(R.id.btn_back)
                            .setBackgroundColor(Color.rgb(rColor, gColor, bColor))
                }
            }
            else -> {
                //未处理的方法，有回调时通知H5
                if (webModel.callback != "") {
                    val callbackStr = webModel.callback + "(\"no_func\")"
                    webView!!.evaluateJavascript(callbackStr, noFuncCallback)
                }
            }
        }
    }

    companion object {
    }
}
