/*
 * Exercises the JavaScript bridge of WebViewActivity. Each test opens the screen on a backend page
 * and posts bridge messages through post or call. It then checks the script the app evaluates back
 * (the callback name wrapping the answer) or the activities, preferences and views that the
 * message changes. Token tests go through the backend's login and refresh endpoints, so signIn
 * comes before open. Other tests first grant permissions or register packages, cursors and
 * resolvers on the Robolectric shadows, because the bridge handlers look for them before they act.
 */
package com.meltatec.NPC

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.igexin.sdk.PushManager
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.activity.LoginActivity
import com.meltatec.NPC.activity.ValidatePasswordActivity
import com.meltatec.NPC.activity.WebViewActivity
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.jswebview.openCameraCallback
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.view.CrowView
import com.meltatec.NPC.view.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.TimeZone

/** Pages call postMessage on the web view of a web page screen opened as HomeActivity opens it. */
class BridgeTest : AppTest() {
    /**
     * Set by open; webView reads through it, so open must run before webView is used.
     */
    private lateinit var page: WebViewActivity
    private val webView get() = page.findViewById<X5WebView>(R.id.webView)

    private fun open(): X5WebView {
        // The webUrl extra names the page the screen loads, here a backend path.
        page = start(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("webUrl", backend.url() + "/page"))
        return webView
    }

    /**
     * Pops the next started activity, so each call consumes one intent.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun tokenAndLogin() {
        signIn()
        val token = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
        open()
        // checkToken answers in double quotes and getToken in single quotes, both carrying the
        // stored access token.
        assertEquals("cb(\"$token\")", call(webView, msg("checkToken"), "cb("))
        assertEquals("cb('$token')", call(webView, msg("getToken"), "cb('"))
        post(webView, msg("logout"))
        waitFor("login screen") { started()?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun tokenRules() {
        // A 30 s lifetime means the token from signIn already ends within the refresh window the
        // bridge checks.
        backend.setTokenLifetime(30)
        signIn()
        val expiring = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
        open()
        // the server says the token ends within a minute: a refreshed token answers
        val refreshed = call(webView, msg("checkToken"), "cb(")
        assertNotEquals("cb(\"$expiring\")", refreshed)
        assertEquals("cb(\"${SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)}\")", refreshed)
        // within 30 s of a check the stored token answers without asking the server
        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, "not-a-token")
        // A new callback name x tells this answer apart from the cb answer still held as the last
        // evaluated script.
        assertEquals("x(\"not-a-token\")", call(webView, msg("checkToken", callback = "x"), "x("))
    }

    @Test
    fun invalidTokenWithUsedRefreshTokenFallsBackToAutoLogin() {
        signIn()
        // An access token the server does not know plus a refresh token it refuses; with
        // loginState "login", only the name and password that signIn stored are left for logging
        // in again.
        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, "unknown")
        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, "used-up")
        AppConfig.loginState = "login"
        open()
        val answer = call(webView, msg("checkToken"), "cb(")
        assertEquals("cb(\"${SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)}\")", answer)
        assertNotEquals("unknown", SPStaticUtils.getString(CommonVar.ACCESS_TOKEN))
    }

    @Test
    fun refreshTokenAnswersTheLiveTokenIgnoresRepeatsThenRefreshes() {
        signIn()
        val token = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
        open()
        assertEquals("cb(\"$token\")", call(webView, msg("refreshToken"), "cb("))
        // A second refreshToken sent right after the first is ignored: after 300 ms and a looper
        // pass, the last script is still the first answer.
        post(webView, msg("refreshToken", callback = "again"))
        Thread.sleep(300)
        // An always-true condition makes waitFor run the main looper once and return.
        waitFor("the bridge") { true }
        assertEquals("cb(\"$token\")", shadow(webView).lastEvaluatedJavascript)
        // Once two seconds have passed, refreshToken is honoured again and answers a newly
        // refreshed token.
        Thread.sleep(2000)
        val answer = call(webView, msg("refreshToken", callback = "late"), "late(")
        assertEquals("late(\"${SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)}\")", answer)
        assertNotEquals("late(\"$token\")", answer)
    }

    @Test
    fun localStorage() {
        open()
        // The mode is written SET here and get below, so the handler must accept either case; the
        // apostrophes in the values check the quoting of the answer.
        post(webView, msg("handleMemory", """{"mode":"SET","key":"k","value":"it's"}"""))
        waitFor("stored value") { SPStaticUtils.getString("k") == "it's" }
        assertEquals("cb(\"it's\")", call(webView, msg("handleMemory", """{"mode":"get","key":"k"}"""), "cb(\""))
        // A missing key answers the text null in single quotes.
        assertEquals("m('null')", call(webView, msg("handleMemory", """{"mode":"get","key":"none"}""", "m"), "m('"))
        post(webView, msg("saveCache", """{"value":"o'k"}"""))
        waitFor("cached value") { SPStaticUtils.getString(CommonVar.WEB_CACHE) == "o'k" }
        assertEquals("g(\"o'k\")", call(webView, msg("getCache", callback = "g"), "g("))
        assertEquals("c(\"1\")", call(webView, msg("cleanCaches", callback = "c"), "c("))
    }

    @Test
    fun deviceQueries() {
        // The SIM country ISO za must come back as the dialing code 27.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("za")
        open()
        assertEquals("a(\"27\")", call(webView, msg("getSIMCountryCode", callback = "a"), "a("))
        assertEquals("b(\"1.0\")", call(webView, msg("getVersion", callback = "b"), "b("))
        assertEquals("c(\"NPC\")", call(webView, msg("getAppCode", callback = "c"), "c("))
        assertEquals("d(\"false\")", call(webView, msg("messageShellPop", callback = "d"), "d("))
        // getTimeZone answers an offset such as GMT+08:00, and an unknown func answers no_func to
        // its callback.
        assertTrue(call(webView, msg("getTimeZone", callback = "e"), "e(").matches(Regex("e\\(\"GMT[+-]\\d\\d:\\d\\d\"\\)")))
        assertEquals("f(\"no_func\")", call(webView, msg("noSuchFunc", callback = "f"), "f("))
    }

    @Test
    fun pageChrome() {
        open()
        post(webView, msg("setNavTitle", """{"title":"Tasks"}"""))
        waitFor("title") { page.findViewById<TextView>(R.id.tv_title).text == "Tasks" }
        post(webView, msg("setStatusBarColor", """{"rValue":10,"gValue":20,"bValue":30}"""))
        // A status bar colour switches CrowView's shared colorMode to "change".
        waitFor("white back arrow") { CrowView.colorMode == "change" }
        // Each setNavRightBtn call replaces the menu. Two titles give four menuTitles entries and
        // one title gives three, while only the webString scripts go into menuParams.
        post(webView, msg("setNavRightBtn", """{"show":"1","titles":"Rules,Share","images":"a,b","webString1":"r()","webString2":"s()"}"""))
        waitFor("menu") { page.menuTitles.size == 4 }
        assertEquals(listOf("r()", "s()"), page.menuParams)
        // imageBtn alone shows the image button instead of the text menu.
        post(webView, msg("setNavRightBtn", """{"imageBtn":"add"}""", "addCase"))
        waitFor("image button") { page.findViewById<View>(R.id.btn_image_right).visibility == View.VISIBLE }
        post(webView, msg("setNavRightBtn", """{"show":"1","titles":"考勤规则","images":"","webString1":"shareTask(9)"}"""))
        waitFor("second menu") { page.menuTitles.size == 3 }
        // Clicking the right text opens the popup; with one title its item at index 2 is the
        // page's own entry, and clicking it evaluates webString1.
        page.findViewById<View>(R.id.aw_tv_right).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(2))
        assertEquals("shareTask(9)", shadow(webView).lastEvaluatedJavascript)
        post(webView, msg("changeNavBarHidden", """{"navBarHidden":1}"""))
        waitFor("hidden title") { page.findViewById<View>(R.id.tv_title).visibility == View.GONE }
        // The badge arrives as the string "7" and is set on PushManager as the number 7.
        post(webView, msg("setBadgeNum", """{"badgeNum":"7"}"""))
        waitFor("badge") { PushManager.getInstance().badgeNum == 7 }
    }

    @Test
    fun navigation() {
        open()
        // changeWebURL loads the new address in the same web view.
        post(webView, msg("changeWebURL", """{"url":"${backend.url()}/next"}"""))
        waitFor("new page") { shadow(webView).lastLoadedUrl == backend.url() + "/next" }
        post(webView, msg("openNavController", """{"className":"NPCCheckPasswordViewController"}"""))
        waitFor("password check") { started()?.component?.className == ValidatePasswordActivity::class.java.name }
        // A null homeURL only finishes the page.
        post(webView, msg("openHomePage", """{"homeURL":null}"""))
        waitFor("home page reset without a home URL") { page.isFinishing }
        // The org id is read from the query after the # in homeURL, here 9, and reloadHomePages
        // becomes 1 so the home screen reloads its tabs.
        post(webView, msg("openHomePage", """{"homeURL":"${backend.url()}/home#/?orgId=9","messageURL":"m","myURL":"y"}"""))
        waitFor("org id") { SPStaticUtils.getString(CommonVar.ORG_ID) == "9" }
        assertEquals(1, AppConfig.reloadHomePages)
        assertEquals("9", SPStaticUtils.getString(CommonVar.ORG_ID))
    }

    @Test
    fun system() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        open()
        // noNetwork opens another web page screen on a NoNetwork asset.
        post(webView, msg("noNetwork"))
        waitFor("offline page") { started()?.getStringExtra("webUrl")?.contains("NoNetwork") == true }
        post(webView, msg("goToWifi"))
        waitFor("wifi settings") { started()?.action == Settings.ACTION_WIFI_SETTINGS }
        post(webView, msg("goToSetting"))
        waitFor("app settings") { started()?.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        Thread.sleep(2000) // consultation ignores calls in the page's first two seconds
        // The name value in otherParams becomes the userName query parameter of the view intent
        // that is started.
        post(webView, msg("consultation", """{"navBarHidden":0,"url":"https://webchat.7moor.com/w?accessId=a&clientId=c&otherParams=name:amy"}"""))
        assertEquals("amy", startedMatching("chat") { it.action == Intent.ACTION_VIEW }.data!!.getQueryParameter("userName"))
    }

    @Test
    fun locationAndAlbumReachThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // simulateLocation is repeated on every poll, because the listener may only be registered
        // after the message has been handled.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2; longitude = 121.5; time = System.currentTimeMillis() }
        open()
        post(webView, msg("getLocation", callback = "loc"))
        waitFor("location answer") {
            locations.simulateLocation(fix)
            shadow(webView).lastEvaluatedJavascript?.startsWith("loc(") == true
        }
        assertTrue(shadow(webView).lastEvaluatedJavascript.contains("\"latitude\":31.2,\"longitude\":121.5"))
        // A three-byte file is enough for the upload path to run.
        val image = File(app.cacheDir, "pick.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        post(webView, msg("getImages", """{"imgCount":"2","uploadImgUrl":"/api/file/upload"}""", "img"))
        waitFor("album") { shadowOf(page).peekNextStartedActivityForResult() != null }
        val request = shadowOf(page).nextStartedActivityForResult
        // Returning the file's Uri as the album result starts the upload; the img answer holds the
        // backend's /files/ address for it.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertTrue(call(webView, "", "img(").contains(backend.url() + "/files/"))
    }

    @Test
    fun cameraPhotoIsUploadedToThePageThatAsked() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        open()
        // The photo is checked on both the web page screen and a home tab, so the upload answer
        // must reach the web view of whichever activity started the camera.
        photoReachesThePage(page, webView)
        val home = start(HomeActivity::class.java)
        pagesShown(home)
        photoReachesThePage(home, home.findViewById(R.id.webView))
    }

    private fun photoReachesThePage(activity: Activity, webView: X5WebView) {
        post(webView, msg("openCamera", """{"uploadImgUrl":"/api/file/upload"}""", "photo"))
        waitFor("camera") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // Writing bytes to lastPhotoPath before the result plays the part of the camera having
        // saved a photo.
        File(openCameraCallback.lastPhotoPath!!).writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertTrue(call(webView, "", "photo(").contains(backend.url() + "/files/"))
    }

    @Test
    fun alarmClockNeedsTheCalendarAndTakesTheHourOfTheDay() {
        open()
        post(webView, msg("setAlarmClock", """{"taskTheme":"Meet"}"""))
        waitFor("calendar request") { shadowOf(page).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.WRITE_CALENDAR) == true }
        // Android answers a request it cancels with empty arrays: a refusal
        page.supportFragmentManager.fragments[0].onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        startedMatching("app settings") { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // A calendar row with _id 1 and a resolver for the set-alarm intent let the second call
        // get past its checks.
        shadowOf(app.contentResolver).setCursor(CalendarContract.Calendars.CONTENT_URI,
            RoboCursor().apply { setColumnNames(listOf("_id")); setResults(arrayOf(arrayOf(1L))) })
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(AlarmClock.ACTION_SET_ALARM),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "clock"; name = "clock.Alarm" } })
        // Picks a zone whose local hour is 17 now: at 05 UTC the offset is (17-5+24)%24 = 12,
        // giving GMT+12; at 20 UTC it is 21, above 14, so GMT-3 is used.
        val offset = (17 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(if (offset > 14) offset - 24 else offset)))
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) // 17, an afternoon hour
        post(webView, msg("setAlarmClock", """{"taskTheme":"Meet"}"""))
        // The alarm intent's EXTRA_HOUR must equal the current local hour.
        assertEquals(hour, startedMatching("alarm") { it.action == AlarmClock.ACTION_SET_ALARM }.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
    }

    @Test
    fun miniProgramShareHandsWeChatThePageProgram() {
        open()
        val share = msg("shareMiniProgram", """{"title":"T","desc":"D","url":"https://npc.example/m","userName":"gh_1","path":"pages/a"}""", "shared")
        // Without the package installed, the share answers false and shows a toast.
        assertEquals("shared(\"false\")", call(webView, share, "shared("))
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast())
        // The signature the SDK compares against is read from its own class by reflection, so the
        // installed package passes its check.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(signature)) })
        post(webView, share)
        val sent = startedMatching("WeChat") { it.component?.packageName == "com.tencent.mm" }
        assertEquals("shared(\"true\")", shadow(webView).lastEvaluatedJavascript)
        // The SDK carries userName, path and url in extras prefixed _wxminiprogram_.
        assertEquals(listOf("gh_1", "pages/a", "https://npc.example/m"),
            listOf("username", "path", "webpageurl").map { sent.getStringExtra("_wxminiprogram_$it") })
    }

    @Test
    fun openGaodMapStartsAMapOrItsMarketPage() {
        open()
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.autonavi.minimap"))
        shadowOf(app.packageManager).addResolveInfoForIntent(market,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "market"; name = "market.Details" } })
        // With no map app present, the market details intent for its package is started and a
        // toast shown.
        post(webView, msg("openGaodMap", callback = ""))
        assertEquals(market.data, startedMatching("market page") { it.action == Intent.ACTION_VIEW }.data)
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast())
        val amap = ComponentName("com.autonavi.minimap", "com.autonavi.Launcher")
        // A launcher activity for the package makes it count as installed, so the next call starts
        // its MAIN intent.
        shadowOf(app.packageManager).addActivityIfNotPresent(amap)
        shadowOf(app.packageManager).addIntentFilterForActivity(amap,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        post(webView, msg("openGaodMap", callback = ""))
        assertEquals(amap, startedMatching("AMap") { it.action == Intent.ACTION_MAIN }.component)
    }

    @Test
    fun homePagesReachTheHomeScreen() {
        // morelang english makes the asset pages below use their _EN file names.
        SPStaticUtils.put("morelang", "english")
        val home = start(HomeActivity::class.java)
        pagesShown(home)
        val page = home.findViewById<X5WebView>(R.id.webView)
        post(page, msg("setMsgBadgeNum", """{"num":3}"""))
        waitFor("badge") { home.findViewById<TextView>(R.id.tv_msg_count).text == "3" }
        // webGuidanceShow with show 1 hides the bottom navigation.
        post(page, msg("webGuidanceShow", """{"show":"1"}"""))
        waitFor("tabs hidden") { home.findViewById<View>(R.id.bottomNaView).visibility == View.GONE }
        post(page, msg("noNetwork"))
        waitFor("offline page") { started()?.getStringExtra("webUrl") == "file:///android_asset/NoNetwork_EN.html" }
        // type_b opens the privacy policy asset.
        post(page, msg("openNativeH5View", """{"type":"type_b"}"""))
        waitFor("privacy page") { started()?.getStringExtra("webUrl") == "file:///android_asset/PrivacyPolicy_EN.html" }
    }
}
