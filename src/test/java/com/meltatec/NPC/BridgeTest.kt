package com.meltatec.NPC

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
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
import com.meltatec.NPC.zxing.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Pages call postMessage on the web view of a web page screen opened as HomeActivity opens it. */
class BridgeTest : AppTest() {
    private lateinit var page: WebViewActivity
    private val webView get() = page.findViewById<X5WebView>(R.id.webView)

    private fun open(): X5WebView {
        page = start(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("webUrl", backend.url() + "/page"))
        return webView
    }

    private fun msg(func: String, params: String = "{}", callback: String = "cb") =
        """{"func":"$func","callback":"$callback","params":$params}"""

    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun tokenAndLogin() {
        signIn()
        val token = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
        open()
        assertEquals("cb(\"$token\")", call(webView, msg("checkToken"), "cb("))
        assertEquals("cb('$token')", call(webView, msg("getToken"), "cb('"))
        post(webView, msg("logout"))
        waitFor("login screen") { started()?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun tokenRules() {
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
        assertEquals("x(\"not-a-token\")", call(webView, msg("checkToken", callback = "x"), "x("))
    }

    @Test
    fun invalidTokenWithUsedRefreshTokenFallsBackToAutoLogin() {
        signIn()
        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, "unknown")
        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, "used-up")
        AppConfig.userName = "login"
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
        post(webView, msg("refreshToken", callback = "again"))
        Thread.sleep(300)
        waitFor("the bridge") { true }
        assertEquals("cb(\"$token\")", shadow(webView).lastEvaluatedJavascript)
        Thread.sleep(2000)
        val answer = call(webView, msg("refreshToken", callback = "late"), "late(")
        assertEquals("late(\"${SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)}\")", answer)
        assertNotEquals("late(\"$token\")", answer)
    }

    @Test
    fun localStorage() {
        open()
        post(webView, msg("handleMemory", """{"mode":"SET","key":"k","value":"v1"}"""))
        waitFor("stored value") { SPStaticUtils.getString("k") == "v1" }
        assertEquals("cb('v1')", call(webView, msg("handleMemory", """{"mode":"get","key":"k"}"""), "cb('"))
        assertEquals("m('null')", call(webView, msg("handleMemory", """{"mode":"get","key":"none"}""", "m"), "m('"))
        post(webView, msg("saveCache", """{"value":"cached"}"""))
        assertEquals("g('cached')", call(webView, msg("getCache", callback = "g"), "g('"))
        assertEquals("c(\"1\")", call(webView, msg("cleanCaches", callback = "c"), "c("))
    }

    @Test
    fun deviceQueries() {
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("cn")
        open()
        assertEquals("a(\"86\")", call(webView, msg("getSIMCountryCode", callback = "a"), "a("))
        assertEquals("b(\"1.0\")", call(webView, msg("getVersion", callback = "b"), "b("))
        assertEquals("c(\"NPC\")", call(webView, msg("getAppCode", callback = "c"), "c("))
        assertEquals("d(\"false\")", call(webView, msg("messageShellPop", callback = "d"), "d("))
        assertTrue(call(webView, msg("getTimeZone", callback = "e"), "e(").matches(Regex("e\\(\"GMT[+-]\\d\\d:\\d\\d\"\\)")))
        assertEquals("f(\"no_func\")", call(webView, msg("noSuchFunc", callback = "f"), "f("))
    }

    @Test
    fun pageChrome() {
        open()
        post(webView, msg("setNavTitle", """{"title":"Tasks"}"""))
        waitFor("title") { page.findViewById<TextView>(R.id.tv_title).text == "Tasks" }
        post(webView, msg("setStatusBarColor", """{"rValue":10,"gValue":20,"bValue":30}"""))
        waitFor("white back arrow") { CrowView.b == "change" }
        post(webView, msg("setNavRightBtn", """{"show":"1","titles":"Rules,Share","images":"a,b","webString1":"r()","webString2":"s()"}"""))
        waitFor("menu") { page.menuTitles.size == 4 }
        assertEquals(listOf("r()", "s()"), page.menuParams)
        post(webView, msg("changeNavBarHidden", """{"navBarHidden":1}"""))
        waitFor("hidden title") { page.findViewById<View>(R.id.tv_title).visibility == View.GONE }
        post(webView, msg("setBadgeNum", """{"badgeNum":"7"}"""))
        waitFor("badge") { PushManager.getInstance().badgeNum == 7 }
    }

    @Test
    fun navigation() {
        open()
        post(webView, msg("changeWebURL", """{"url":"${backend.url()}/next"}"""))
        waitFor("new page") { shadow(webView).lastLoadedUrl == backend.url() + "/next" }
        post(webView, msg("openNavController", """{"className":"NPCCheckPasswordViewController"}"""))
        waitFor("password check") { started()?.component?.className == ValidatePasswordActivity::class.java.name }
        post(webView, msg("openHomePage", """{"homeURL":"${backend.url()}/home#/?orgId=9","messageURL":"m","myURL":"y"}"""))
        waitFor("home page reset") { page.isFinishing }
        assertEquals(1, AppConfig.retryCount)
        assertEquals("9", SPStaticUtils.getString(CommonVar.ORG_ID))
    }

    @Test
    fun system() {
        open()
        post(webView, msg("goToWifi"))
        waitFor("wifi settings") { started()?.action == Settings.ACTION_WIFI_SETTINGS }
        post(webView, msg("goToSetting"))
        waitFor("app settings") { started()?.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
    }

    @Test
    fun qrCodeScanReturnsTheDecodedText() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        open()
        post(webView, msg("QRCode", """{"params":{"a":"1","b":"2"}}"""))
        waitFor("scanner") { started()?.component?.className == CaptureActivity::class.java.name }
        assertEquals("a=1&b=2", SPStaticUtils.getString(CommonVar.SCAN_PARAMS))
        val matrix = QRCodeWriter().encode("https://npc.example/login?loginType=1", BarcodeFormat.QR_CODE, 200, 200)
        val frame = ByteArray(200 * 300) { i -> if (i < 40000 && matrix[i % 200, i / 200]) 0 else 255.toByte() }
        val scanner = start(CaptureActivity::class.java)
        assertEquals("https://npc.example/login?loginType=1", scanner.decodeFrame(frame, 200, 200))
    }

    @Test
    fun locationAndAlbumReachThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2; longitude = 121.5; time = System.currentTimeMillis() }
        open()
        post(webView, msg("getLocation", callback = "loc"))
        waitFor("location answer") {
            locations.simulateLocation(fix)
            shadow(webView).lastEvaluatedJavascript?.startsWith("loc(") == true
        }
        assertTrue(shadow(webView).lastEvaluatedJavascript.contains("\"latitude\":31.2,\"longitude\":121.5"))
        val image = File(app.cacheDir, "pick.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        post(webView, msg("getImages", """{"imgCount":"2","uploadImgUrl":"/api/file/upload"}""", "img"))
        waitFor("album") { shadowOf(page).peekNextStartedActivityForResult() != null }
        val request = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertTrue(call(webView, "", "img(").contains(backend.url() + "/files/"))
    }

    @Test
    fun cameraPhotoIsUploadedToThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        open()
        post(webView, msg("openCamera", """{"uploadImgUrl":"/api/file/upload"}""", "photo"))
        waitFor("camera") { shadowOf(page).peekNextStartedActivityForResult() != null }
        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        File(openCameraCallback.lastPhotoPath!!).writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertTrue(call(webView, "", "photo(").contains(backend.url() + "/files/"))
    }

    @Test
    fun homePagesReachTheHomeScreen() {
        SPStaticUtils.put("morelang", "english")
        val home = start(HomeActivity::class.java)
        waitFor("pages") { home.supportFragmentManager.fragments.all { it.view != null } }
        val page = home.findViewById<X5WebView>(R.id.webView)
        post(page, msg("setMsgBadgeNum", """{"num":3}"""))
        waitFor("badge") { home.findViewById<TextView>(R.id.tv_msg_count).text == "3" }
        post(page, msg("webGuidanceShow", """{"show":"1"}"""))
        waitFor("tabs hidden") { home.findViewById<View>(R.id.bottomNaView).visibility == View.GONE }
        post(page, msg("noNetwork"))
        waitFor("offline page") { started()?.getStringExtra("webUrl") == "file:///android_asset/NoNetwork_EN.html" }
        post(page, msg("openNativeH5View", """{"type":"type_b"}"""))
        waitFor("privacy page") { started()?.getStringExtra("webUrl") == "file:///android_asset/PrivacyPolicy_EN.html" }
    }
}
