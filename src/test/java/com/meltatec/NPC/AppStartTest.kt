/*
 * Robolectric tests for startup and shared screen behavior. They check that the launcher intent
 * opens home with three loaded tabs and what a BaseActivity screen does across its lifecycle. They
 * also check how the Meizu push receiver stores registration and handles notification events.
 */
package com.meltatec.NPC

import android.app.NotificationManager
import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.igexin.sdk.PushManager
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.activity.ValidatePasswordActivity
import com.meltatec.NPC.service.MyMZPushReceiver
import com.meltatec.NPC.utils.AppManager
import com.meltatec.NPC.view.X5WebView
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {
    @Test
    fun launcherOpensHomeWithEveryTabLoaded() {
        // The application instance must be the same global context that the utilities use.
        assertSame(app, MyApplication.appContext)
        val home = start(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val menu = home.findViewById<BottomNavigationView>(R.id.bottomNaView).menu
        // The bottom bar must have exactly three items, with home checked.
        assertEquals(3, menu.size())
        assertTrue(menu.findItem(R.id.item_home).isChecked)
        // Tab web views load asynchronously, so the test waits until three fragments report a URL.
        waitFor("three tab pages") { pages(home).size == 3 }
        assertEquals(setOf("/wap/message", "/wap/home", "/wap/my").map { backend.url() + it }.toSet(), pages(home).toSet())
    }

    /**
     * Fragments without a view or a web view are skipped; each entry is the last URL its web view
     * loaded.
     */
    private fun pages(home: HomeActivity) = home.supportFragmentManager.fragments.mapNotNull {
        it.view?.findViewById<X5WebView>(R.id.webView)?.let { webView -> shadow(webView).lastLoadedUrl }
    }

    @Test
    fun baseActivityScreenJoinsTheStackAndReleasesItsWorkOnDestroy() {
        // A 1.5 font scale is set, yet the screen must report 1.0.
        RuntimeEnvironment.setFontScale(1.5f)
        val controller = Robolectric.buildActivity(ValidatePasswordActivity::class.java).setup()
        val screen = controller.get()
        // Setup must add the screen to AppManager's activity list.
        assertTrue(AppManager.instance.getActivities().contains(screen))
        assertEquals(1f, screen.resources.configuration.fontScale)
        val subject = PublishSubject.create<Int>()
        // A live subscription added to the screen's disposables must be gone after destroy.
        screen.getDisposables().add(subject.subscribe())
        PushManager.getInstance().setBadgeNum(app, 5)
        controller.pause().stop()
        // Pausing and stopping the screen must reset the push badge count from 5 to 0.
        assertEquals(0, PushManager.getInstance().badgeNum)
        controller.destroy()
        assertFalse(subject.hasObservers())
        // Destroy must also remove the screen from the activity list.
        assertFalse(AppManager.instance.getActivities().contains(screen))
    }

    @Test
    fun meizuBroadcastReachesTheJPushPlugin() {
        // A register feedback broadcast with push id mz-42 must be stored as registration_id in
        // the jpush preferences.
        MyMZPushReceiver().onReceive(app, Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK)
            .putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, "mz-42"))
        assertEquals("mz-42", app.getSharedPreferences("jpush", 0).getString("registration_id", null))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Sends a message broadcast with the given method, code 200 and the extra fields.
        fun push(method: String, extras: Intent.() -> Unit) = MyMZPushReceiver().onReceive(app,
            Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("method", method).putExtra("code", "200").apply(extras))
        // The first arrival with notifications on must post exactly one notification.
        push("notification_arrived") { putExtra("notify_id", 1) }
        assertEquals(1, notifications.size())
        // With notification messages switched off, the second arrival must not post, so the count
        // stays at 1.
        push("push_status") { putExtra("switch_notification_message", false) }
        push("notification_arrived") { putExtra("notify_id", 2) }
        assertEquals(1, notifications.size())
    }
}
