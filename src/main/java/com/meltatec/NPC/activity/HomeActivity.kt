/*
 * Runs the app's main screen: a bottom navigation bar tied to a ViewPager of web-backed fragments
 * (message, an optional news page, home and mine), where the news page exists only when the stored
 * news flag is 1. bindListeners builds the pager and then registers for EventBus and network
 * broadcasts; onDestroy undoes both, so it depends on bindListeners having run. Every page index
 * after the message page shifts by newsShow: with news shown, home is 2 and mine is 3, and without
 * it they are 1 and 2. Scan results, location fixes and posted EventBus strings become JavaScript
 * calls on X5WebView pages or start new activities. Each resume and each tab tap starts a
 * background maintenance check that can open the downtime page.
 */
package com.meltatec.NPC.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseActivity
import com.meltatec.NPC.base.BaseObserver
import com.meltatec.NPC.broadcast.NetBroadcastReceiver
import com.meltatec.NPC.model.LocationModel
import com.meltatec.NPC.view.CustomScrollViewPager
import com.meltatec.NPC.view.X5WebView
import com.meltatec.NPC.adapter.HomePagerAdapter
import com.meltatec.NPC.fragment.HomeFragment
import com.meltatec.NPC.fragment.MessageFragment
import com.meltatec.NPC.fragment.MineFragment
import com.meltatec.NPC.fragment.NewsFragment
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.event.ThirdEvent
import com.meltatec.NPC.jswebview.openCameraCallback
import com.meltatec.NPC.utils.ActivityUtils
import com.meltatec.NPC.utils.AppBootstrap
import com.meltatec.NPC.utils.AppForegroundMonitor
import com.meltatec.NPC.utils.AppManager
import com.meltatec.NPC.utils.GsonUtils
import com.meltatec.NPC.utils.LanguageUtils
import com.meltatec.NPC.utils.LogUtils
import com.meltatec.NPC.utils.RxUtils
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.utils.StringUtils
import com.meltatec.NPC.utils.ToastUtils
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Implements AMapLocationListener so initLocation can register the activity itself, which makes
 * onLocationChanged the one place that receives location fixes.
 */
class HomeActivity : BaseActivity(), AMapLocationListener {

    /**
     * Last page reported by onPageSelected; selectPage has a parameter with the same name and does
     * not change this field.
     */
    private var pageIndex = 0
    private lateinit var bottomAdapter: HomePagerAdapter
    /**
     * Created in registerNetReceiver and unregistered in onDestroy; it is lateinit, so destroying
     * the activity before bindListeners runs throws when the field is read.
     */
    private lateinit var netReceiver: NetBroadcastReceiver
    /**
     * Set to 1 on the first message-tab tap, so that tap only switches pages and only later taps
     * may refresh the message page; mineShow works the same way for the mine tab.
     */
    private var messageShow = 0
    private var mineShow = 0

    /**
     * Times in milliseconds of the last tab-driven refresh, used for a 3000 ms throttle; the home
     * and news tabs share lastNewsTime, so refreshing one holds off a refresh of the other for
     * three seconds.
     */
    private var lastMessageTime = 0L
    private var lastNewsTime = 0L
    private var lastMineTime = 0L

    /**
     * Count label inflated in initBadgeView; updateBadge must not run before that happens.
     */
    private lateinit var tvBadgeNumber: TextView
    /**
     * Null until initLocation runs, and it stays null if the client constructor throws.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    /**
     * Read once when the activity object is built: it is 1 only when the stored value is exactly
     * 1, and any other value gives 0. It is added to every page and menu index after the message
     * page.
     */
    private var newsShow = if (SPStaticUtils.getInt(CommonVar.KEY_NEWS_SHOW) == 1) 1 else 0
    /**
     * When this is "1" the pager starts on the message page; any other value starts it on home.
     */
    private var startTab = "0"
    /**
     * One bundle is passed to every maintenance check, so downtime fields written by one check
     * remain in it for the next.
     */
    private val maintenanceBundle = Bundle()
    /**
     * Stores the JavaScript function name that onLocationChanged wraps around the location JSON.
     */
    fun setCallbackName(name: String) {
        locationCallback = name
    }
    var locationCallback = ""
    /**
     * Name of a JavaScript function to run on scanPage at the next onResume; it is cleared after
     * one use.
     */
    private var scanResult = ""
    private var scanPage: X5WebView? = null

    /**
     * Performs the same two-request maintenance check as checkMaintenance, but it only records the
     * outcome in AppConfig.statusCode and the bundle instead of opening a page.
     */
    class MaintenanceCompanion {
        companion object {
            /**
             * Runs the check on a new thread and joins it, so the caller is blocked until both
             * requests finish or fail, and the bundle is already filled when this returns.
             */
            fun runMaintenanceCheck(bundle: Bundle) {
                val thread = Thread(MaintenanceCheckTask(bundle))
                thread.start()
                thread.join()
            }

            private class MaintenanceCheckTask(private val bundle: Bundle) : Runnable {
                override fun run() {
                    try {
                        // First request reads "code" from the config endpoint. Any network, parse
                        // or missing-key error is logged and ends the task, leaving statusCode and
                        // the bundle unchanged.
                        val isCode = try {
                            val client = OkHttpClient()
                            val requestBuilder = Request.Builder()
                            val URL = "${AppConfig.maintenanceUrl}/api/fetch_all_configs?appName=maintain_status&env=prod"
                            val request: Request = requestBuilder.url(URL).build()
                            val response: Response = client.newCall(request).execute()
                            // A null body is turned into an exception so it takes the same logged
                            // early-return path as the other failures.
                            val jsonData = response.body?.string() ?: throw NullPointerException()
                            val jsonObject = GsonUtils.toJsonObject(jsonData)
                            val code = jsonObject.getString("code")
                            LogUtils.i("停机校验状态码:$code")
                            code
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtils.i("停机服务异常访问：$e")
                            return
                        }
                        // A code of "1000" ends the check here, so the second request is made only
                        // for any other code.
                        if (isCode == "1000") {
                            return
                        }
                        // Second request fetches the maintenance page record for this app's key
                        // and reads five string fields; a missing field throws and ends the task
                        // before anything is written.
                        try {
                            val client = OkHttpClient()
                            val appName = "maintain_page"
                            val appKey = AppConfig.appKey
                            val requestBuilder = Request.Builder()
                            val URL = "${AppConfig.maintenanceUrl}/api/fetch_all_app_address?appName=$appName&env=$appKey"
                            val request: Request = requestBuilder.url(URL).build()
                            val response: Response = client.newCall(request).execute()
                            val jsonData = response.body?.string() ?: throw NullPointerException()
                            // Strips tab, carriage-return and newline characters from the body
                            // before it is parsed as JSON.
                            val jsonData1 = jsonData.replace("\r\n\t", "").replace("\t", "").replace("\r", "").replace("\n", "").replace("\r\n", "")
                            LogUtils.i("停机数据:$jsonData1")
                            val jsonObject = GsonUtils.toJsonObject(jsonData1)
                            val isUpdate = jsonObject.getString("isupdate")
                            val stoptimes = jsonObject.getString("times")
                            val date = jsonObject.getString("date")
                            val entimes = jsonObject.getString("entimes")
                            val endate = jsonObject.getString("endate")
                            LogUtils.i("停机数据：$isCode$isUpdate$stoptimes$date$entimes$endate")
                            // Only the exact string "yes" counts as maintenance; the four time and
                            // date strings are copied into the bundle under the same keys they
                            // have in the JSON.
                            if (isUpdate == "yes") {
                                bundle.putString("times", stoptimes)
                                bundle.putString("date", date)
                                bundle.putString("entimes", entimes)
                                bundle.putString("endate", endate)
                                AppConfig.statusCode = 1// 系统维护
                            } else {
                                AppConfig.statusCode = 0
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtils.i("停机服务异常访问：$e")
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.i("停机服务异常访问：$e")
                        return
                    }
                }
            }
        }
    }


    /**
     * Sticky, so an event posted before registration is still delivered when bindListeners
     * registers; main-thread mode means startActivity runs on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun ThirdSelect(third: ThirdEvent) {
        // Starts an Intent that carries third.url as its data only when the package named in
        // AppConfig.thirdAppPackage is installed; NEW_TASK lets it start in its own task.
        if (isAppInstalled(this,AppConfig.thirdAppPackage)){
            val intent = Intent()
            intent.data = Uri.parse(third.url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        // Cleared whether or not the launch happened, so a later event needs a new package name to
        // be set.
        AppConfig.thirdAppPackage = ""
    }

    /**
     * EventBus routes events by parameter type, so this method and setbundle both receive every
     * posted String event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setRefreshMessage(mathJs: String) {

        // The script goes to the page at index 0, the message page, and is dropped when no
        // fragment has been added yet.
        if (bottomAdapter.fragments != null) {
            if (bottomAdapter.fragments.size > 0) {
                val messageFragment =
                    bottomAdapter.fragments[0] as MessageFragment
                messageFragment.sendMessage(mathJs)
            }
        }

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setbundle(bundle: String) {
        // An empty string is ignored, and any other value refreshes whichever tab is checked.
        // Items 1+newsShow and 2+newsShow are home and mine, so when news is shown a checked news
        // item at index 1 refreshes nothing here.
        if (bundle != "") {
            if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(0).isChecked) {
                var messageFragment: MessageFragment =
                    bottomAdapter.getFragment(0) as MessageFragment;
                messageFragment.refresh()
            } else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(1+newsShow).isChecked) {
                var homeFragment: HomeFragment =
                    bottomAdapter.getFragment(1+newsShow) as HomeFragment;
                homeFragment.refresh();
            } else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(2+newsShow).isChecked) {
                var mineFragment: MineFragment =
                    bottomAdapter.getFragment(2+newsShow) as MineFragment;
                mineFragment.refresh();
            }
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_home
    }

    override fun initData() {
    }

    /**
     * Saved for onResume, which runs refreshIdentifier() on page once when this activity comes
     * back; a null identifier is stored as empty, and onResume skips the call in that case.
     */
    fun setScanResult(refreshIdentifier: String?, page: X5WebView?) {
        scanResult = refreshIdentifier ?: ""
        scanPage = page
    }

    /**
     * Creates the client on first use; after that it stops and restarts the client so a new fix is
     * requested with the existing options.
     */
    fun restartLocation() {
        if (locationClient == null) {
            initLocation()
        } else {
            locationClient!!.stopLocation()
            locationClient!!.startLocation()
        }
    }

    /**
     * Camera and face results are passed on first. Request code 1 is then handled as a scan result
     * read from the "result" extra, and the two checks run independently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == openCameraCallback.REQUEST_CAMERA || requestCode == openCameraCallback.REQUEST_FACE) {
            openCameraCallback.onResult(this, resultCode)
        }
        if (requestCode == 1) {
            if (data != null) {
                val content = data.getStringExtra("result")
                val bundle = Bundle();
                if (content != null) {
                    // The order of checks matters: text containing "loginType=" always goes to QR
                    // login, even when it is also a web URL, and the later branches are tried only
                    // after this one.
                    if (content.contains("loginType=")) {
                        val intent = Intent(this, QRLoginActivity::class.java)
                        intent.putExtra(CommonVar.KEY_QR_RESULT, content)
                        startActivity(intent)
                    } else {
                        if (content.contains("appGetNewQRUrl")) {
                            // The JavaScript function name comes from the "callBack" extra.
                            // JSONObject.quote wraps the content in double quotes and escapes it,
                            // so content such as a"b becomes "a\"b" and cannot break the script.
                            val callBackString = data.getStringExtra("callBack") + "(" + JSONObject.quote(content) + ")"
                            findViewById<X5WebView>(R.id.webView).evaluateJavascript(callBackString, EvalLogCallback)
                        } else if (content.contains("joinOrgInfo") || content.contains("joinOrg")) {
                            val callBackString = "QRJoinOrg(" + JSONObject.quote(content) + ")"
                            findViewById<X5WebView>(R.id.webView).evaluateJavascript(callBackString, EvalJoinOrgCallback)
                        } else if (StringUtils.isWebUrl(content)) {
                            // The stored query string is appended after a "?", so content "page"
                            // with a stored "q=1" gives "page?q=1"; pageSize is set to 1 before
                            // the page opens.
                            bundle.putString("webUrl", content + "?" + SPStaticUtils.getString(
                                CommonVar.KEY_QUERY_STRING))
                            AppConfig.pageSize = 1
                            ActivityUtils.start(this, WebViewActivity::class.java, bundle)
                        } else if (StringUtils.isAuthUrl(content)) {
                            // Auth URLs set authMode to 1 and ask the server to check the ticket
                            // against the stored org id; the reply is handled on the schedulers
                            // set by RxUtils.applySchedulers.
                            AppConfig.authMode = 1
                            AppConfig.getInstance()
                                .apiService
                                .checkTicket(SPStaticUtils.getString(CommonVar.ORG_ID), content)
                                .compose(RxUtils.applySchedulers(this))
                                .subscribe(object :
                                    BaseObserver<Any>(getDisposables()) {
                                    override fun onError(e: Throwable) {
                                        ToastUtils.show(CommonVar.LOG_TAG)
                                    }

                                    override fun onBaseNext(model: Any) {
                                        handleData(model as String)
                                    }

                                    // Replies that start with "mpmsell" are split on "#". A second
                                    // field of "200" passes the whole reply to ticketMachineFun on
                                    // the home page's web view; any other value shows the third
                                    // field in a dialog, so "mpmsell#500#Closed" shows "Closed".
                                    // All other replies are opened as a web page with the query
                                    // string appended.
                                    fun handleData(data: String) {
                                        if (!StringUtils.isEmpty(data) && data.startsWith("mpmsell")) {
                                            val items = data.split("#")
                                            if (items[1] == "200") {
                                                val ticketCallbackString = "ticketMachineFun(\"" + data + "\")"
                                                val homeFragment = bottomAdapter.getFragment(1) as HomeFragment
                                                homeFragment?.apply {
                                                    findViewCached<X5WebView>(R.id.webView)!!
                                                        .evaluateJavascript(ticketCallbackString, TicketCallback)
                                                }
                                            } else {
                                                AlertDialog.Builder(this@HomeActivity)
                                                    .setTitle(R.string.warm_prompt)
                                                    .setMessage(items[2].toString())
                                                    .setPositiveButton(R.string.iknow, null)
                                                    .setCancelable(false)
                                                    .create()
                                                    .show()
                                            }
                                        } else {
                                            // Reuses the bundle created for this scan result, so
                                            // the page receives only this webUrl.
                                            bundle.putString("webUrl", data + "?" + SPStaticUtils.getString(
                                                CommonVar.KEY_QUERY_STRING))
                                            ActivityUtils.start(this@HomeActivity,
                                                WebViewActivity::class.java, bundle)
                                        }
                                    }

                                    // Failures, errors and non-null messages all show the same
                                    // toast text.
                                    override fun onBaseFailed(e: BaseObserver.ExceptionReason?) {
                                        ToastUtils.show(CommonVar.LOG_TAG)
                                    }

                                    override fun onBaseMessage(message: String?) {
                                        if (message != null) {
                                            ToastUtils.show(CommonVar.LOG_TAG)
                                        }
                                    }
                                })
                        } else {
                            // Anything that matched no earlier branch is normalised by
                            // StringUtils.formatUrl and opened in WebViewActivity.
                            bundle.putString("webUrl", StringUtils.formatUrl(content))
                            AppConfig.pageSize = 1
                            ActivityUtils.start(this, WebViewActivity::class.java, bundle)
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard hidden on entry and resizes the window when the keyboard appears, so
        // web pages are not covered by it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * EventBus is unregistered only if it is registered, because registration happens in
     * bindListeners; unregisterReceiver has no such check and needs the netReceiver created by
     * registerNetReceiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        //注销事件
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unregisterReceiver(netReceiver)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back sends the user to the home screen instead of finishing this activity, so the
        // activity stays alive; returning true stops the default back handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val i = Intent(Intent.ACTION_MAIN)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            i.addCategory(Intent.CATEGORY_HOME)
            startActivity(i)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }


    override fun onResume() {
        super.onResume()
        // Starts an asynchronous maintenance check; the rest of onResume does not wait for it.
        checkMaintenance(maintenanceBundle)
        AppForegroundMonitor.addListener(this)
        checkLoginState()


        // Refreshes only the checked tab. Index 0+newsShow is the news item when news is shown
        // (page 1) and the message item otherwise (page 0); the home and mine items are at
        // 1+newsShow and 2+newsShow.
        if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(0+newsShow).isChecked) {
            if (newsShow == 1) {
                (bottomAdapter.getFragment(1) as NewsFragment).refresh()
            } else {
                (bottomAdapter.getFragment(0) as MessageFragment).refresh()
            }
        } else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(1+newsShow).isChecked) {
            (bottomAdapter.getFragment(1+newsShow) as HomeFragment).refresh()
        } else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(2+newsShow).isChecked) {
            (bottomAdapter.getFragment(2+newsShow) as MineFragment).refresh()
        }
        // Removes the news item again when it is hidden; removing an id that is no longer in the
        // menu leaves the menu unchanged.
        if (newsShow != 1) {
            findViewById<BottomNavigationView>(R.id.bottomNaView).menu.removeItem(R.id.item_news)
        }

        // refreshPages runs after the tab refresh, so any pending URL and language reload is
        // applied on every resume.
        refreshPages()
        // 咨询页返回后刷新发起页面
        if (scanResult != "") {
            // Runs the stored function with no arguments, so "reload" becomes reload(), and then
            // clears it so it fires only once.
            scanPage?.evaluateJavascript("$scanResult()", EvalLogCallback)
            scanResult = ""
        }
        // passPramToLastView 的脚本已由 setRefreshMessage 执行，不再留给下一个网页
        AppConfig.lastViewJsPending = 0
    }

    override fun onStop() {
        super.onStop()

    }

    override fun bindListeners() {
        AppConfig.loginState = "home"
        // A null tint list lets the menu icons keep their own colours instead of taking a single
        // tint.
        findViewById<BottomNavigationView>(R.id.bottomNaView).itemIconTintList = null
        findViewById<BottomNavigationView>(R.id.bottomNaView).setOnNavigationItemSelectedListener(
            object : BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {

                    // Every tab tap starts a background maintenance check before it switches
                    // pages.
                    checkMaintenance(maintenanceBundle)
                    val currentTime = System.currentTimeMillis()

                    when (item.getItemId()) {
                        R.id.item_message -> {
                            findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(0)
                            if (messageShow == 1) {
                                // A refresh happens only if more than 3000 ms have passed since
                                // the last one. After a refresh at 10000 ms, a tap at 12500 ms
                                // does not refresh and a tap at 13500 ms does. Returning true
                                // marks the item as selected.
                                if (currentTime - lastMessageTime > 3000) {
                                    (bottomAdapter.getFragment(0) as MessageFragment).refresh()
                                    lastMessageTime = currentTime
                                }
                            } else {
                                messageShow = 1
                            }
                            return true
                        }
                        R.id.item_home -> {
                            // Home is page newsShow+1, which is 2 when news is shown and 1 when it
                            // is not.
                            findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(newsShow+1)

                            if (currentTime - lastNewsTime > 3000) {
                                (bottomAdapter.getFragment(1+newsShow) as HomeFragment).refresh()
                                lastNewsTime = currentTime
                            }
                            return true
                        }
                        R.id.item_news -> {
                            // News exists only when newsShow is 1, and in that case it is page 1.
                            findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(1)
                            if (currentTime - lastNewsTime > 3000) {
                                (bottomAdapter.getFragment(1) as NewsFragment).refresh()
                                lastNewsTime = currentTime
                            }

                            return true
                        }
                        R.id.item_mine -> {
                            findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(2+newsShow)
                            if (mineShow == 1) {
                                if (currentTime - lastMineTime > 3000) {
                                    (bottomAdapter.getFragment(2+newsShow) as MineFragment).refresh()
                                    lastMineTime = currentTime
                                }
                            } else {
                                mineShow = 1
                            }
                            return true
                        }
                    }
                    // Unknown ids return false, so the item is not shown as selected.
                    return false
                }
            })

        // initBadgeView runs before the pager is built and removes the news item when it is
        // hidden, so menu positions match page positions from the start.
        initBadgeView()
        val viewPager = findViewById<CustomScrollViewPager>(R.id.viewPager)
        setupViewPager(viewPager)
        //注册事件，粘性事件要在分页适配器建好后送达
        EventBus.getDefault().register(this)
        // Network broadcasts are registered here and unregistered in onDestroy.
        registerNetReceiver();

        findViewById<CustomScrollViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the bottom bar in step with swipes by using the page position directly as the
            // menu index; this works because the news item is removed whenever its page is absent.
            override fun onPageSelected(position: Int) {
                val item = findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(position)

                item.isChecked = true
                pageIndex = position

            }

        })
        // With at most four pages, a limit of 3 keeps every other page alive from any position, so
        // each fragment keeps its loaded web state.
        findViewById<CustomScrollViewPager>(R.id.viewPager).setOffscreenPageLimit(3)
        // Starts on the message page when startTab is "1", and otherwise on home at 1+newsShow.
        if(startTab=="1"){
            findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(0)
        }else
        findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(1+newsShow)



    }


    /**
     * Result callbacks for evaluateJavascript: this one and EvalJoinOrgCallback log fixed text and
     * otherwise ignore the script result.
     */
    private object EvalLogCallback : ValueCallback<String?> {
        override fun onReceiveValue(value: String?) {
            Log.e("222", "callbackString")
        }
    }

    private object EvalJoinOrgCallback : ValueCallback<String?> {
        override fun onReceiveValue(value: String?) {
            Log.e("222", "callbackString")
        }
    }

    /**
     * Ignores the result of the ticketMachineFun script.
     */
    private object TicketCallback : ValueCallback<String?> {
        override fun onReceiveValue(value: String?) {
            fun call() {
            }
        }
    }

    fun checkLoginState() {
        if (SPStaticUtils.getString(CommonVar.ACCESS_TOKEN) == "") {

        }else{

        }
    }

    /**
     * Removes the news item when it is hidden before looking up item views, so child 0 is still
     * the message item. It then casts the navigation view's first child to its menu view and
     * attaches the inflated count badge to the first item, the message tab.
     */
    fun initBadgeView() {
        //消息角标
        if (newsShow!=1) {
            findViewById<BottomNavigationView>(R.id.bottomNaView).menu.removeItem(R.id.item_news)
        }

        val bottomNavigationMenuView = findViewById<BottomNavigationView>(R.id.bottomNaView).getChildAt(0) as BottomNavigationMenuView
        val bottomNavigationItemView = bottomNavigationMenuView.getChildAt(0) as BottomNavigationItemView
        val badgeView = LayoutInflater.from(this).inflate(R.layout.menu_badge_number, bottomNavigationMenuView, false)
        tvBadgeNumber = badgeView.findViewById<TextView>(R.id.tv_msg_count)
        bottomNavigationItemView.addView(badgeView)
    }

    /**
     * Creates a new receiver, stores it in netReceiver for onDestroy, and listens for Wi-Fi state,
     * Wi-Fi network state and connectivity change broadcasts.
     */
    fun registerNetReceiver() {
        netReceiver = NetBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(netReceiver, intentFilter)
    }

    fun initLocation() {
        // Runs AppBootstrap's SDK set-up before the location client is created.
        AppBootstrap().initSdks(this)
        try {
            // If the constructor throws, the error is printed and locationClient stays null, so
            // the later ?. call and the null check skip start-up.
            locationClient = AMapLocationClient(this.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        locationClient?.setLocationListener(this)

        // The options request sign-in purpose, high-accuracy mode, the latest fix for a single
        // request, a 1000 ms interval and address lookup, and they allow mock locations.
        locationOption = AMapLocationClientOption()
        locationOption!!.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        locationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        locationOption!!.setOnceLocationLatest(true)
        locationOption!!.interval = 1000
        locationOption!!.setNeedAddress(true)
        locationOption!!.setMockEnable(true)
        if (locationClient != null) {
            locationClient!!.setLocationOption(locationOption)
            // Stopping before starting makes the client begin a new request with the options just
            // set.
            locationClient!!.stopLocation()
            locationClient!!.startLocation()
        }
    }

    fun refreshPages() {
        // Runs only when AppConfig.reloadHomePages is 1, and clears it and pendingLanguage at the
        // end, so each request reloads the pages once.
        if (AppConfig.reloadHomePages == 1) {

            if (bottomAdapter.fragments != null) {
                // Switches to page 2 first, which is home when news is shown and mine when it is
                // not.
                selectPage(2)
                // Each page reloads the URL saved in preferences under its own key, using the same
                // newsShow offsets as setupViewPager.
                var  messageFragment: MessageFragment = bottomAdapter.getFragment(0) as MessageFragment
                val messageUrl: String = SPStaticUtils.getString(CommonVar.MESSAGE_URL)
                messageFragment!!.loadUrl(messageUrl)
                if(newsShow == 1){
                    var  newsFragment: NewsFragment = bottomAdapter.getFragment(1) as NewsFragment
                    val newsUrl: String = SPStaticUtils.getString(CommonVar.APP_NEWS_URL)
                    newsFragment!!.loadUrl(newsUrl)
                }
                var  homeFragment: HomeFragment = bottomAdapter.getFragment(1+newsShow) as HomeFragment
                val homeUrl: String = SPStaticUtils.getString(CommonVar.HOME_URL)
                homeFragment!!.loadUrl(homeUrl)

                var  mineFragment: MineFragment? = bottomAdapter.getFragment(2+newsShow) as MineFragment
                val mineUrl: String = SPStaticUtils.getString(CommonVar.MY_URL)
                mineFragment!!.loadUrl(mineUrl)
                if (newsShow!=1) {
                    findViewById<BottomNavigationView>(R.id.bottomNaView).menu.removeItem(R.id.item_news)
                }
            }

            // Maps pendingLanguage to a language id ("system" to 0, "en" to 1, "zh" to 2, anything
            // else to 0) and stores the matching "morelang" value; applyLanguage may recreate the
            // activity.
            when (AppConfig.pendingLanguage) {
                "system" -> {
                    applyLanguage(0)
                    checkLoginState()
                    SPStaticUtils.put("morelang","system")
                }
                "en" -> {
                    applyLanguage(1)
                    checkLoginState()
                    SPStaticUtils.put("morelang","english")
                }
                "zh" -> {
                    applyLanguage(2)
                    checkLoginState()
                    SPStaticUtils.put("morelang","chinese")
                }
                else ->{
                    applyLanguage(0)
                    checkLoginState()
                    SPStaticUtils.put("morelang","system")
                }
            }
            AppConfig.pendingLanguage = ""
            AppConfig.reloadHomePages = 0

        }
    }


    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null) {
            // Error code 0 means a successful fix. The model is serialised with Gson and passed to
            // the stored callback, so callback "onLoc" gives onLoc({...}). Any other code shows a
            // toast and logs the error text, and a null location is ignored.
            if (aMapLocation.getErrorCode() == 0) {
                val locationModel = LocationModel()
                locationModel.locationName = aMapLocation.getAddress()
                locationModel.latitude = aMapLocation.getLatitude()
                locationModel.longitude = aMapLocation.getLongitude()

                var locationJs = GsonUtils.toJson(locationModel)
                locationJs = "$locationCallback($locationJs)"
                // The script runs in the web view with id webView, found in this activity's
                // layout.
                val webView: WebView = findViewById<X5WebView>(R.id.webView)
                webView.evaluateJavascript(locationJs, EvalLocationCallback)
            } else {
                ToastUtils.show("定位失败！")
                Log.e("高德定位", aMapLocation.errorInfo)
            }
        }
    }

    private object EvalLocationCallback : ValueCallback<String?> {
        override fun onReceiveValue(value: String?) {
        }
    }

    /**
     * Acts only when the adapter holds exactly 3+newsShow fragments, which is 4 with news and 3
     * without; each fragment is cast by its setupViewPager position and receives the same id.
     */
    fun notifyFragments(id: Int) {
        if (bottomAdapter.fragments != null) {
            if (bottomAdapter.fragments.size ==3+newsShow) {
                if(newsShow==1){
                    (bottomAdapter.fragments[0] as MessageFragment).updateStatus(id)
                    (bottomAdapter.fragments[1] as NewsFragment).updateStatus(id)
                    (bottomAdapter.fragments[2] as HomeFragment).updateStatus(id)
                    (bottomAdapter.fragments[3] as MineFragment).updateStatus(id)
                }else{
                    (bottomAdapter.fragments[0] as MessageFragment).updateStatus(id)
                    (bottomAdapter.fragments[1] as HomeFragment).updateStatus(id)
                    (bottomAdapter.fragments[2] as MineFragment).updateStatus(id)
                }
            }
        }
    }

    /**
     * Moves the pager; onPageSelected then checks the matching menu item and records pageIndex.
     */
    fun selectPage(pageIndex: Int) {
        findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(pageIndex)
    }

    /**
     * Counts above 99 show "99+", counts from 1 to 99 show the number, and 0 or less hides the
     * badge; so 150 gives "99+" and 42 gives "42".
     */
    fun updateBadge(count: Int) {
        if (count > 0) {
            if (count > 99) {
                tvBadgeNumber.text = "99+"
            } else {
                tvBadgeNumber.text = count.toString()
            }
            tvBadgeNumber.visibility = View.VISIBLE
        } else {
            tvBadgeNumber.visibility = View.GONE
        }
    }

    /**
     * A new language id is saved and applied, and the activity is recreated; an id that is already
     * set is only applied, so repeated calls do not keep recreating the activity.
     */
    fun applyLanguage(id: Int) {
        if (!LanguageUtils.isLanguageSet(this, id)) {
            LanguageUtils.saveLanguage(this, id);
            LanguageUtils.applyLanguage(this, id)
            LanguageUtils.recreateActivity(this)
        }else{
            LanguageUtils.applyLanguage(this, id)
        }
    }

    /**
     * Adding order fixes the page indices used across this class: message is 0, news is 1 when
     * shown, then home and mine. Each fragment is bound to this activity before it is added.
     */
    fun setupViewPager(viewPager: ViewPager) {
        bottomAdapter = HomePagerAdapter(supportFragmentManager)
        bottomAdapter.addFragment(MessageFragment().bind(this))
        if(newsShow == 1)
        bottomAdapter.addFragment(NewsFragment().bind(this))
        bottomAdapter.addFragment(HomeFragment().bind(this))
        bottomAdapter.addFragment(MineFragment().bind(this))
        viewPager.adapter = bottomAdapter
    }

    /**
     * Returns false for a null or empty package name or when the package manager does not find the
     * package, and true for any package it finds.
     */
    fun isAppInstalled(context: Context, uri: String?): Boolean {
        var installed = false
        if (TextUtils.isEmpty(uri)) {
            return installed
        }

        val pm = context.packageManager
        try {
            val ai = pm.getApplicationInfo(uri!!, PackageManager.GET_UNINSTALLED_PACKAGES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            installed = false
        }

        return installed
    }

    // Checks the maintenance status in the background and opens the downtime page when maintenance is active
    fun checkMaintenance(bundle: Bundle) {
        // The network calls run on a new thread that is not joined, so checkMaintenance returns
        // immediately.
        Thread(object : Runnable {
            override fun run() {
                try {
                    // This is the same first request as in MaintenanceCheckTask: failures are
                    // logged and end the thread, and a code of "1000" stops before the second
                    // request.
                    val isCode = try {
                        val client = OkHttpClient()
                        val requestBuilder = Request.Builder()
                        val URL = "${AppConfig.maintenanceUrl}/api/fetch_all_configs?appName=maintain_status&env=prod"
                        val request: Request = requestBuilder.url(URL).build()
                        val response: Response = client.newCall(request).execute()
                        val jsonData = response.body?.string() ?: throw NullPointerException()
                        val jsonObject = GsonUtils.toJsonObject(jsonData)
                        val code = jsonObject.getString("code")
                        LogUtils.i("停机校验状态码:$code")
                        code
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.i("停机服务异常访问：$e")
                        return
                    }
                    if (isCode == "1000") {
                        return
                    }
                    try {
                        val client = OkHttpClient()
                        val appName = "maintain_page"
                        val appKey = AppConfig.appKey
                        val requestBuilder = Request.Builder()
                        val URL = "${AppConfig.maintenanceUrl}/api/fetch_all_app_address?appName=$appName&env=$appKey"
                        val request: Request = requestBuilder.url(URL).build()
                        val response: Response = client.newCall(request).execute()
                        // Unlike MaintenanceCheckTask, the body is also trimmed after tabs and
                        // line breaks are removed, and only then parsed.
                        val jsonData = response.body?.string() ?: throw NullPointerException()
                        val jsonData1 = jsonData.replace("\r\n\t", "").replace("\t", "").replace("\r", "").replace("\n", "").replace("\r\n", "")
                        val jsonData2 = jsonData1.trim()
                        LogUtils.i("停机数据:$jsonData2")
                        val jsonObject = GsonUtils.toJsonObject(jsonData2)
                        val isUpdate = jsonObject.getString("isupdate")
                        val stoptimes = jsonObject.getString("times")
                        val date = jsonObject.getString("date")
                        val entimes = jsonObject.getString("entimes")
                        val endate = jsonObject.getString("endate")
                        LogUtils.i("停机数据:$isCode$isUpdate$stoptimes$date$entimes$endate")
                        // When isupdate is "yes", the downtime fields go into the shared bundle,
                        // DownTimeActvity is started with it, and every activity tracked by
                        // AppManager is finished; any other value sets statusCode to 0.
                        if (isUpdate == "yes") {
                            bundle.putString("times", stoptimes)
                            bundle.putString("date", date)
                            bundle.putString("entimes", entimes)
                            bundle.putString("endate", endate)
                            ActivityUtils.start(this@HomeActivity, DownTimeActvity::class.java, bundle)
                            AppManager.instance.finishAllActivity()
                        } else {
                            AppConfig.statusCode = 0
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.i("停机服务异常访问：$e")
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.i("停机服务异常访问：$e")
                    return
                }
            }
        }).start()
    }

    /**
     * Read-only list of 24 package-name entries; the property is declared var, so the whole list
     * can be replaced.
     */
    private var list =
        listOf("com.xiaomi.market",
            "com.huawei.appmarket",
            "com.meizu.mstore",
            "com.oppo.market",
            "com.bbk.appstore",
            "com.android.vending",
            "com.wandoujia.phoenix2",
            "com.dragon.android.pandaspace",
            "com.pp.assistant",
            "com.sogou.androidtool",
            "com.sec.android.app.samsungapps",
            "com.lenovo.leos.appstore",
            "zte.com.market",
            "com.hiapk.marketpho",
            "com.yingyonghui.market",
            "com.mappn.gfan",
            "com.hiapk.marketpho",
            "cn.goapk.market",
            "com.yulong.android.coolmart",
            "com.coolapk.market",
            "com.gionee.aora.market",
            "com.tencent.android.qqdownloader",
            "com.qihoo.appstore",
            "com.baidu.appsearch")

}
