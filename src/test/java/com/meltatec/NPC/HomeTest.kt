package com.meltatec.NPC

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.NPC.activity.DownTimeActvity
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.activity.QRLoginActivity
import com.meltatec.NPC.broadcast.NetBroadcastReceiver
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.event.ThirdEvent
import com.meltatec.NPC.utils.LanguageUtils
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.view.CustomScrollViewPager
import com.meltatec.NPC.view.X5WebView
import com.meltatec.NPC.zxing.CaptureActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTest() {
    private fun home() = start(HomeActivity::class.java)

    private fun started() = shadowOf(app).nextStartedActivity

    private fun homePage(home: HomeActivity) = home.supportFragmentManager.fragments
        .first { it.javaClass.simpleName == "HomeFragment" }.requireView().findViewById<X5WebView>(R.id.webView)

    /** A QR code read by the scanner reaches the home screen as request 1. */
    private fun scan(home: HomeActivity, content: String, callBack: String? = null) {
        val request = Intent(home, CaptureActivity::class.java)
        home.startActivityForResult(request, 1)
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("result", content).putExtra("callBack", callBack))
    }

    @Test
    fun tabsAndBadge() {
        val home = home()
        val bar = home.findViewById<BottomNavigationView>(R.id.bottomNaView)
        bar.selectedItemId = R.id.item_message
        assertEquals(0, home.findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem)
        bar.selectedItemId = R.id.item_mine
        assertEquals(2, home.findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem)
        val badge = home.findViewById<TextView>(R.id.tv_msg_count)
        home.updateBadge(120)
        assertEquals("99+", badge.text.toString())
        home.updateBadge(0)
        assertEquals(View.GONE, badge.visibility)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun qrResultsAreRouted() {
        SPStaticUtils.put(CommonVar.KEY_QUERY_STRING, "a=1")
        val home = home()
        scan(home, "https://npc.example/qr?loginType=web")
        assertEquals(QRLoginActivity::class.java.name, started().component!!.className)
        scan(home, "https://npc.example/page")
        assertEquals("https://npc.example/page?a=1", started().getStringExtra("webUrl"))
        scan(home, "npc.example/other")
        assertEquals("http://npc.example/other", started().getStringExtra("webUrl"))
        scan(home, "joinOrg=5")
        assertEquals("QRJoinOrg(\"joinOrg=5\")", shadow(home.findViewById(R.id.webView)).lastEvaluatedJavascript)
    }

    @Test
    fun authQrChecksTheTicket() {
        signIn()
        SPStaticUtils.put(CommonVar.ORG_ID, "7")
        val ticket = backend.issueTicket("7")
        val home = home()
        waitFor("home page") { home.supportFragmentManager.fragments.all { it.view != null } }
        scan(home, "https://npc.example/auth?ticket=$ticket")
        waitFor("ticket answer") { shadow(homePage(home)).lastEvaluatedJavascript?.startsWith("ticketMachineFun") == true }
        assertEquals("ticketMachineFun(\"mpmsell#200#$ticket\")", shadow(homePage(home)).lastEvaluatedJavascript)
        scan(home, "https://npc.example/auth?ticket=$ticket")
        waitFor("warning") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("ticket already used",
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun maintenanceAnswerFillsTheWindow() {
        val bundle = Bundle()
        HomeActivity.MaintenanceCompanion.runMaintenanceCheck(bundle)
        assertTrue(bundle.isEmpty)
        backend.setMaintenance(true, "22:00", "2026-12-20", "23:00", "2026-12-21")
        HomeActivity.MaintenanceCompanion.runMaintenanceCheck(bundle)
        assertEquals(1, AppConfig.statusCode)
        assertEquals("2026-12-21", bundle.getString("endate"))
    }

    @Test
    fun maintenanceOpensTheDowntimePage() {
        backend.setMaintenance(true, "22:00", "2026-12-20", "23:00", "2026-12-21")
        val home = home()
        waitFor("downtime page") { shadowOf(app).peekNextStartedActivity()?.component?.className == DownTimeActvity::class.java.name }
        assertEquals("22:00", started().getStringExtra("times"))
        assertTrue(home.isFinishing)
    }

    @Test
    fun locationReachesThePageCallback() {
        val home = home()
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
        SPStaticUtils.put(CommonVar.LISTEN_INTERNET_CALLBACK, "net")
        val home = home()
        waitFor("pages") { home.supportFragmentManager.fragments.all { it.view != null } }
        val receiver = shadowOf(app).registeredReceivers.first { it.broadcastReceiver is NetBroadcastReceiver }
        receiver.broadcastReceiver.onReceive(home, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("network answer") { shadow(homePage(home)).lastEvaluatedJavascript == "net(\"1\")" }
    }

    @Test
    fun thirdPartyEventOpensItsUrlWhenInstalled() {
        val home = home()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.other.app" })
        AppConfig.userId = "com.other.app"
        EventBus.getDefault().post(ThirdEvent("other://open"))
        assertEquals("other://open", started().dataString)
        assertEquals("", AppConfig.userId)
    }

    @Test
    fun resetReloadsEveryTabFromStoredUrlsAndAppliesTheLanguage() {
        SPStaticUtils.put(CommonVar.MESSAGE_URL, backend.url() + "/m2")
        SPStaticUtils.put(CommonVar.HOME_URL, backend.url() + "/h2")
        SPStaticUtils.put(CommonVar.MY_URL, backend.url() + "/y2")
        AppConfig.retryCount = 1
        AppConfig.userToken = "en"
        val home = home()
        waitFor("pages") { home.supportFragmentManager.fragments.all { it.view != null } }
        assertEquals(backend.url() + "/h2", shadow(homePage(home)).lastLoadedUrl)
        assertEquals("english", SPStaticUtils.getString("morelang"))
        assertEquals("en", LanguageUtils.getLanguage(home))
        assertEquals(0, AppConfig.retryCount)
    }
}
