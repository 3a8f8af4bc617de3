/*
 * Gives each Robolectric test a freshly started LocalBackend and points AppConfig's API and
 * maintenance addresses at its url(). It also clears AppConfig's shared flags and the AppManager
 * activity stack, and after each test tears down every activity it built before stopping the
 * backend. Subclasses drive pages by posting JSON straight to the web view's "android" JavaScript
 * interface, then poll with waitFor, which alternates main-looper idling with short sleeps so
 * replies from background threads can land. signIn writes its tokens into SPStaticUtils, so it has
 * to run before the screens that read them are started.
 */
package com.meltatec.NPC

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.LocalBackend
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.jswebview.NativeApis
import com.meltatec.NPC.utils.AppManager
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.view.X5WebView
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the app against a fresh backend stand-in on a loopback port; activities started here are destroyed after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: LocalBackend
    /**
     * Every controller made by build; start goes through build, so its activities are torn down by
     * stopAll too.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = LocalBackend()
        backend.start()
        AppConfig.apiUrl = backend.url()
        AppConfig.maintenanceUrl = backend.url()
        // AppConfig keeps these values in static state that outlives a test, so each test starts
        // with an empty login state and zero pending reload and script flags.
        AppConfig.loginState = ""
        AppConfig.reloadHomePages = 0
        AppConfig.lastViewJsPending = 0
        AppManager.instance.getActivityStack().clear()
    }

    @After
    fun stopAll() {
        // Reversed so activities started last are destroyed first; runCatching keeps one failing
        // teardown from skipping the rest and the backend stop.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        backend.stop()
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the returned
     * controller's activity is already showing.
     */
    fun <T : Activity> build(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { controllers += it }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T = build(cls, intent).get()

    /** Lets the io threads answer and the main looper run until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // 500 rounds with a 10 ms sleep each give about five seconds, plus looper time, before the
        // test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /**
     * True once every attached fragment has inflated its view; an empty fragment list also passes.
     */
    fun pagesShown(home: HomeActivity) = waitFor("tab pages") { home.supportFragmentManager.fragments.all { it.view != null } }

    /**
     * params is spliced in raw, so it must already be JSON: msg("getToken") gives
     * {"func":"getToken","callback":"cb","params":{}}.
     */
    fun msg(func: String, params: String = "{}", callback: String = "cb") =
        """{"func":"$func","callback":"$callback","params":$params}"""

    /** Waits for a started activity that matches, passing over the others (permission requests among them). */
    fun startedMatching(what: String, match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        // Each poll drains the started-activity queue up to the first match; non-matching intents
        // taken on the way are gone for later checks.
        waitFor(what) { found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match); found != null }
        return found!!
    }

    fun shadow(webView: X5WebView) = shadowOf(webView.view as android.webkit.WebView)

    fun post(webView: X5WebView, json: String) =
        (shadow(webView).getJavascriptInterface("android") as NativeApis).postMessage(json)

    /** Posts a message to the page's bridge and waits for the script that answers it. */
    fun call(webView: X5WebView, json: String, answerStart: String): String {
        // An empty json posts nothing and only waits, for answers set off by something else such
        // as an activity result.
        if (json != "") post(webView, json)
        waitFor(answerStart) { shadow(webView).lastEvaluatedJavascript?.startsWith(answerStart) == true }
        return shadow(webView).lastEvaluatedJavascript
    }

    /** Signs a new user in through the backend and stores the tokens as the app does. */
    fun signIn(name: String = "amy", password: String = "secret1"): String {
        val userId = backend.addUser(name, password)
        AppConfig.authMode = 0
        // blockingFirst blocks the test thread until the backend's login reply arrives.
        val login = AppConfig.getInstance().apiService.login(name, password, "local").blockingFirst()
        SPStaticUtils.put(CommonVar.USER_ID, login.user_id)
        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, login.access_token)
        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, login.refresh_token)
        // Expiry is kept in epoch milliseconds: an expires_in of 3600 s is stored as now +
        // 3,600,000.
        SPStaticUtils.put(CommonVar.EXPIRES_TIME, System.currentTimeMillis() + login.expires_in * 1000)
        SPStaticUtils.put("name", "local:$name")
        SPStaticUtils.put(CommonVar.USER_PASSWORD, password)
        return userId
    }
}
