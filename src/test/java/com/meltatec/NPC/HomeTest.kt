/*
 * Checks HomeActivity, a tab host whose fragments each hold an X5WebView. The tests cover tab
 * switching and the message badge, routing of scan results, ticket and QR login against the
 * backend, maintenance checks, location and network answers, EventBus events, and tab reloads
 * driven by AppConfig flags that other screens set. scan feeds a result straight back as request
 * 1, while scanFromPage runs CaptureActivity's own decoding on a generated camera frame. Answers
 * are read from the last script evaluated on the relevant tab's web view.
 */
package com.meltatec.NPC

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.meltatec.NPC.activity.DownTimeActvity
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.activity.QRLoginActivity
import com.meltatec.NPC.activity.WebViewActivity
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.event.ThirdEvent
import com.meltatec.NPC.utils.LanguageUtils
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.view.CustomScrollViewPager
import com.meltatec.NPC.view.X5WebView
import com.meltatec.NPC.zxing.CaptureActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    private fun home() = start(HomeActivity::class.java)

    private fun started() = shadowOf(app).nextStartedActivity

    /**
     * Finds the tab by its fragment class's simple name; first and requireView throw if the tab is
     * missing or not yet inflated, so pagesShown comes first.
     */
    private fun tabPage(home: HomeActivity, name: String) = home.supportFragmentManager.fragments
        .first { it.javaClass.simpleName == name }.requireView().findViewById<X5WebView>(R.id.webView)

    private fun homePage(home: HomeActivity) = tabPage(home, "HomeFragment")

    private fun webPage(path: String) =
        start(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("webUrl", backend.url() + path))

    /** The page's QRCode call opens the scanner, which reads a generated code from a camera frame and answers home. */
    private fun scanFromPage(home: HomeActivity, text: String) {
        post(home.findViewById(R.id.webView), msg("QRCode", """{"params":{"a":"1"}}""", "onNewQr"))
        lateinit var request: ShadowActivity.IntentForResult
        waitFor("scanner") {
            // Drains started-for-result intents until the one with request code 1, keeping it in
            // request.
            generateSequence { shadowOf(home).nextStartedActivityForResult }.any { request = it; it.requestCode == 1 }
        }
        val scanner = start(CaptureActivity::class.java, request.intent)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val camera = Camera.open().apply { parameters = parameters.apply { setPreviewSize(200, 200) } }
        // An NV21 frame for a 200x200 preview has 40000 luminance bytes followed by 20000 chroma
        // bytes, hence 200*300. A luminance byte is 0 where the matrix bit at column i%200, row
        // i/200 is set and 255 elsewhere; chroma bytes are all 255.
        scanner.onPreviewFrame(ByteArray(200 * 300) { i -> if (i < 40000 && matrix[i % 200, i / 200]) 0 else 255.toByte() }, camera)
        // The scanner's own result intent goes back to home as the answer to the original request.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
    }

    /** A QR code read by the scanner reaches the home screen as request 1. */
    private fun scan(home: HomeActivity, content: String, callBack: String? = null) {
        val request = Intent(home, CaptureActivity::class.java)
        home.startActivityForResult(request, 1)
        // result carries the scanned text and callBack an optional page callback name.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("result", content).putExtra("callBack", callBack))
    }

    @Test
    fun tabsAndBadge() {
        val home = home()
        val bar = home.findViewById<BottomNavigationView>(R.id.bottomNaView)
        // The message tab is page 0 and the mine tab page 2.
        bar.selectedItemId = R.id.item_message
        assertEquals(0, home.findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem)
        bar.selectedItemId = R.id.item_mine
        assertEquals(2, home.findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem)
        val badge = home.findViewById<TextView>(R.id.tv_msg_count)
        // Counts above 99 show as 99+, and 0 hides the badge.
        home.updateBadge(120)
        assertEquals("99+", badge.text.toString())
        home.updateBadge(0)
        assertEquals(View.GONE, badge.visibility)
        // Back on the home screen starts the launcher (CATEGORY_HOME).
        home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun qrResultsAreRouted() {
        // The stored query string a=1 is appended to scanned page addresses.
        SPStaticUtils.put(CommonVar.KEY_QUERY_STRING, "a=1")
        val home = home()
        scan(home, "https://npc.example/qr?loginType=web")
        assertEquals(QRLoginActivity::class.java.name, started().component!!.className)
        scan(home, "https://npc.example/page")
        assertEquals("https://npc.example/page?a=1", started().getStringExtra("webUrl"))
        scan(home, "npc.example/other")
        assertEquals("http://npc.example/other", started().getStringExtra("webUrl"))
        // Other text goes to the page as a QRJoinOrg call with the text quoted.
        scan(home, "joinOrg=5")
        assertEquals("QRJoinOrg(\"joinOrg=5\")", shadow(home.findViewById(R.id.webView)).lastEvaluatedJavascript)
    }

    @Test
    fun authQrChecksTheTicket() {
        signIn()
        SPStaticUtils.put(CommonVar.ORG_ID, "7")
        // The ticket is issued for org 7, the ORG_ID stored above.
        val ticket = backend.issueTicket("7")
        val home = home()
        pagesShown(home)
        scan(home, "https://npc.example/auth?ticket=$ticket")
        waitFor("ticket answer") { shadow(homePage(home)).lastEvaluatedJavascript?.startsWith("ticketMachineFun") == true }
        assertEquals("ticketMachineFun(\"mpmsell#200#$ticket\")", shadow(homePage(home)).lastEvaluatedJavascript)
        // The same ticket scanned again is refused by the backend, and its message is shown in a
        // dialog.
        scan(home, "https://npc.example/auth?ticket=$ticket")
        waitFor("warning") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("ticket already used",
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun maintenanceAnswerFillsTheWindow() {
        val bundle = Bundle()
        // With maintenance off, the check leaves the bundle empty.
        HomeActivity.MaintenanceCompanion.runMaintenanceCheck(bundle)
        assertTrue(bundle.isEmpty)
        backend.setMaintenance(true, "22:00", "2026-12-20", "23:00", "2026-12-21")
        // With maintenance on, statusCode becomes 1 and the bundle gets the window, endate holding
        // the end date.
        HomeActivity.MaintenanceCompanion.runMaintenanceCheck(bundle)
        assertEquals(1, AppConfig.statusCode)
        assertEquals("2026-12-21", bundle.getString("endate"))
    }

    @Test
    fun maintenanceOpensTheDowntimePage() {
        backend.setMaintenance(true, "22:00", "2026-12-20", "23:00", "2026-12-21")
        val home = home()
        // peek leaves the intent in the queue so started() can read its times extra next.
        waitFor("downtime page") { shadowOf(app).peekNextStartedActivity()?.component?.className == DownTimeActvity::class.java.name }
        assertEquals("22:00", started().getStringExtra("times"))
        assertTrue(home.isFinishing)
    }

    @Test
    fun locationReachesThePageCallback() {
        val home = home()
        // The callback name set here wraps the JSON of locationName, latitude and longitude.
        home.setCallbackName("onPlace")
        val location = AMapLocation("gps")
        location.latitude = 31.2
        location.longitude = 121.5
        location.address = "Shanghai"
        home.onLocationChanged(location)
        assertEquals("onPlace({\"locationName\":\"Shanghai\",\"latitude\":31.2,\"longitude\":121.5})",
            shadow(home.findViewById(R.id.webView)).lastEvaluatedJavascript)
    }

    @Test
    fun networkChangeAnswersListenInternet() {
        // The stored callback answers "1" when a connectivity broadcast arrives.
        SPStaticUtils.put(CommonVar.LISTEN_INTERNET_CALLBACK, "net")
        val home = home()
        pagesShown(home)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("network answer") { shadow(homePage(home)).lastEvaluatedJavascript == "net(\"1\")" }
    }

    @Test
    fun thirdPartyEventOpensItsUrlWhenInstalled() {
        val home = home()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.other.app" })
        // When the named package is installed, the event's URL is started as intent data and
        // thirdAppPackage is cleared to empty.
        AppConfig.thirdAppPackage = "com.other.app"
        EventBus.getDefault().post(ThirdEvent("other://open"))
        assertEquals("other://open", started().dataString)
        assertEquals("", AppConfig.thirdAppPackage)
    }

    @Test
    fun stringEventsReachHomeWithNewsTab() {
        SPStaticUtils.put(CommonVar.KEY_NEWS_SHOW, 1)
        val failures = mutableListOf<SubscriberExceptionEvent>()
        // Collects SubscriberExceptionEvents, so a subscriber that throws on the empty sticky
        // string or on "refresh" fails the test.
        val watcher = object { @Subscribe fun on(e: SubscriberExceptionEvent) { failures += e } }
        EventBus.getDefault().register(watcher)
        EventBus.getDefault().postSticky("")
        val home = home()
        // Removing the sticky string keeps it from reaching subscribers registered later.
        EventBus.getDefault().removeStickyEvent(String::class.java)
        pagesShown(home)
        val reloads = shadow(homePage(home)).reloadInvocations
        // "refresh" reloads the home tab exactly once.
        EventBus.getDefault().post("refresh")
        EventBus.getDefault().unregister(watcher)
        assertEquals(reloads + 1, shadow(homePage(home)).reloadInvocations)
        assertEquals(listOf<SubscriberExceptionEvent>(), failures)
    }

    @Test
    fun resetReloadsEveryTabFromStoredUrlsAndAppliesTheLanguage() {
        SPStaticUtils.put(CommonVar.MESSAGE_URL, backend.url() + "/m2")
        SPStaticUtils.put(CommonVar.HOME_URL, backend.url() + "/h2")
        SPStaticUtils.put(CommonVar.MY_URL, backend.url() + "/y2")
        // reloadHomePages 1 makes home load the stored URLs into its tabs and reset the flag;
        // pendingLanguage en is saved as morelang english.
        AppConfig.reloadHomePages = 1
        AppConfig.pendingLanguage = "en"
        val home = home()
        pagesShown(home)
        assertEquals(backend.url() + "/h2", shadow(homePage(home)).lastLoadedUrl)
        assertEquals("english", SPStaticUtils.getString("morelang"))
        assertEquals("en", LanguageUtils.getLanguage(home))
        assertEquals(0, AppConfig.reloadHomePages)
    }

    @Test
    fun pageQrCodeAnswersItsCallbackAndConfirmsLoginsOnce() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val home = home()
        pagesShown(home)
        // The scanned text answers the page's onNewQr callback, and the params object {"a":"1"} of
        // the QRCode message is stored as the query string a=1.
        scanFromPage(home, "appGetNewQRUrl=7")
        assertEquals("onNewQr(\"appGetNewQRUrl=7\")", shadow(home.findViewById(R.id.webView)).lastEvaluatedJavascript)
        assertEquals("a=1", SPStaticUtils.getString(CommonVar.KEY_QUERY_STRING))
        val code = "https://npc.example/qr?loginType=web&id=5"
        scanFromPage(home, code)
        val login = started()
        // The same login intent opens the confirm screen twice; only the first confirmation is
        // accepted.
        val confirm = start(QRLoginActivity::class.java, login)
        confirm.findViewById<View>(R.id.btn_qr_confirm).performClick()
        waitFor("confirmed") { confirm.isFinishing }
        assertEquals("amy", backend.qrCodeConfirmedBy(code))
        val again = start(QRLoginActivity::class.java, login)
        again.findViewById<View>(R.id.btn_qr_confirm).performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "code already confirmed" }
        assertFalse(again.isFinishing)
    }

    @Test
    fun rebuiltHomeStillReachesThePagesShown() {
        LanguageUtils.saveLanguage(app, 2)
        // recreate rebuilds the activity as a configuration change would, so the pages must be
        // reached through the new instance.
        val controller = build(HomeActivity::class.java).recreate()
        val home = controller.get()
        pagesShown(home)
        val page = webPage("/p")
        post(page.findViewById(R.id.webView), msg("openHomePage", """{"homeURL":"${backend.url()}/h3#/?orgId=1","messageURL":"m","myURL":"y"}"""))
        waitFor("page closed") { page.isFinishing }
        // The resume applies the home reload that openHomePage requested.
        controller.pause().resume()
        assertEquals(backend.url() + "/h3#/?orgId=1", shadow(homePage(home)).lastLoadedUrl)
    }

    @Test
    fun answersReachTheTabPageThatAskedOnce() {
        val controller = build(HomeActivity::class.java)
        val home = controller.get()
        pagesShown(home)
        val message = tabPage(home, "MessageFragment")
        Thread.sleep(2000) // consultation ignores calls in the page's first two seconds
        // refreshIdentifier names a function that the message tab calls when home resumes.
        post(message, msg("consultation", """{"refreshIdentifier":"refreshLetters","navBarHidden":0,"url":"${backend.url()}/c"}"""))
        val consulted = start(WebViewActivity::class.java, startedMatching("consultation page") { it.hasExtra("webUrl") })
        // passPramToLastView evaluates its script on the tab that started the consultation.
        post(consulted.findViewById(R.id.webView), msg("passPramToLastView", """{"callLastViewJS":"markRead(42)"}"""))
        waitFor("script on the message page") { shadow(message).lastEvaluatedJavascript == "markRead(42)" }
        controller.pause().resume()
        assertEquals("refreshLetters()", shadow(message).lastEvaluatedJavascript)
        // A page opened later does not get markRead(42) again, because the script is delivered
        // once.
        assertNotEquals("markRead(42)", shadow(webPage("/n").findViewById<X5WebView>(R.id.webView)).lastEvaluatedJavascript)
    }
}
