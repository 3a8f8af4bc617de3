/*
 * Robolectric tests for the account screens. They cover the change-password form, its server round
 * trip and refusal, the agreement web page, web login through organization selection to home, and
 * the old-password check. They run on the shared AppTest setup and its backend, drive views
 * directly, and wait for asynchronous results with waitFor. Several tests check both the backend
 * state and the values stored through SPStaticUtils.
 */
package com.meltatec.NPC

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.meltatec.NPC.activity.ChangeNewPasswordActivity
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.activity.LoginActivity
import com.meltatec.NPC.activity.SelectOrganizationActivity
import com.meltatec.NPC.activity.ValidatePasswordActivity
import com.meltatec.NPC.activity.WebviewAgreementActivity
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.view.CrowView
import com.meltatec.NPC.view.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    /**
     * Pops the next activity start recorded by the shadow application, so each call consumes one
     * start.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    /**
     * Opens the change screen and fills the new and confirm fields without pressing done.
     */
    private fun changePassword(first: String, second: String): ChangeNewPasswordActivity {
        val screen = start(ChangeNewPasswordActivity::class.java)
        screen.findViewById<EditText>(R.id.new_pass_et).setText(first)
        screen.findViewById<EditText>(R.id.new_pass_et_con).setText(second)
        return screen
    }

    @Test
    fun doneIsEnabledOnlyWithSixCharactersInBothFields() {
        // Five characters in the first field keep done disabled, even though the second field has
        // six.
        val screen = changePassword("12345", "123456")
        val done = screen.findViewById<View>(R.id.stb_done)
        assertFalse(done.isEnabled)
        // Six characters in both fields enables done, but the values differ, so clicking must
        // toast the mismatch message.
        screen.findViewById<EditText>(R.id.new_pass_et).setText("123457")
        assertTrue(done.isEnabled)
        done.performClick()
        assertEquals(app.getString(R.string.login_password_not_equal), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newPasswordIsSentStoredAndTheScreenCloses() {
        // Signs in as amy first, so the password change applies to that account.
        signIn("amy", "secret1")
        val screen = changePassword("newpass1", "newpass1")
        screen.findViewById<View>(R.id.stb_done).performClick()
        // The screen finishing marks success; after that, the backend password, the stored
        // password and the login state are all checked.
        waitFor("saved") { screen.isFinishing }
        assertEquals("newpass1", backend.passwordOf("amy"))
        assertEquals("newpass1", SPStaticUtils.getString(CommonVar.USER_PASSWORD))
        assertEquals("login", AppConfig.loginState)
    }

    @Test
    fun serverRefusalIsShown() {
        signIn("amy", "secret1")
        // Stores bob's id as the current user while amy's session stays, so the server must refuse
        // and leave bob's password unchanged.
        SPStaticUtils.put(CommonVar.USER_ID, backend.addUser("bob", "secret2"))
        val screen = changePassword("newpass1", "newpass1")
        screen.findViewById<View>(R.id.stb_done).performClick()
        // Any toast counts as the refusal, and the screen must remain open.
        waitFor("refusal") { ShadowToast.shownToastCount() > 0 }
        assertFalse(screen.isFinishing)
        assertEquals("secret2", backend.passwordOf("bob"))
    }

    @Test
    fun agreementPageShowsItsUrlAndTitleBar() {
        // titleRGB with spaces and bgRGB without spaces must both parse; the title color must
        // equal rgb 10, 20, 30.
        val screen = start(WebviewAgreementActivity::class.java, Intent(app, WebviewAgreementActivity::class.java)
            .putExtra("webUrl", "file:///android_asset/PrivacyPolicy_EN.html").putExtra("show", true)
            .putExtra("titleRGB", "10, 20, 30").putExtra("bgRGB", "1,2,3"))
        assertEquals(Color.rgb(10, 20, 30), screen.findViewById<TextView>(R.id.tv_title2).currentTextColor)
        assertEquals("file:///android_asset/PrivacyPolicy_EN.html",
            shadow(screen.findViewById<X5WebView>(R.id.webView2)).lastLoadedUrl)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_title2).visibility)
        // The back arrow must close the page.
        screen.findViewById<CrowView>(R.id.iv_back2).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun webLoginSignsInAndOrganizationPageOpensHome() {
        backend.addUser("amy", "secret1")
        // Seeds stored credentials under the keys name and passw; the first attempt uses a wrong
        // password and must toast Bad credentials.
        SPStaticUtils.put("name", "local:amy")
        SPStaticUtils.put("passw", "wrong1")
        AppConfig.loginState = "login"
        start(LoginActivity::class.java)
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Bad credentials" }
        // With the correct password and loginState reset to login, the second LoginActivity must
        // open organization selection and store an access token.
        SPStaticUtils.put("passw", "secret1")
        AppConfig.loginState = "login"
        start(LoginActivity::class.java)
        waitFor("organization page") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(SelectOrganizationActivity::class.java.name, started().component!!.className)
        assertTrue(SPStaticUtils.getString(CommonVar.ACCESS_TOKEN).isNotEmpty())

        val organizations = start(SelectOrganizationActivity::class.java)
        val webView = organizations.findViewById<X5WebView>(R.id.webView)
        // The organization page must load the fixed selectOrg route under ORG_HOST_URL.
        assertEquals(AppConfig.ORG_HOST_URL + "/#/selectOrg", shadow(webView).lastLoadedUrl)
        // Simulates the page posting openHomePage with home, message and my URLs on the test
        // backend.
        post(webView, """{"func":"openHomePage","callback":"","params":{"homeURL":"${backend.url()}/h#/?orgId=3","messageURL":"${backend.url()}/m","myURL":"${backend.url()}/y"}}""")
        waitFor("home") { shadowOf(app).peekNextStartedActivity()?.component?.className == HomeActivity::class.java.name }
        // The stored home URL must be the HOME_HOST_URL selectOrg route, not the homeURL
        // parameter.
        assertEquals(AppConfig.HOME_HOST_URL + "/#/selectOrg", SPStaticUtils.getString(CommonVar.HOME_WEB_URL))
        val home = start(HomeActivity::class.java)
        pagesShown(home)
        val loaded = home.supportFragmentManager.fragments.map { shadow(it.requireView().findViewById(R.id.webView)).lastLoadedUrl }
        // Each home fragment's web view must have loaded exactly one of the three posted URLs.
        assertEquals(setOf("/h#/?orgId=3", "/m", "/y").map { backend.url() + it }.toSet(), loaded.toSet())
    }

    @Test
    fun passwordCheckOpensTheChangeScreen() {
        // The entered old password is checked against this stored value.
        SPStaticUtils.put(CommonVar.USER_PASSWORD, "secret1")
        val screen = start(ValidatePasswordActivity::class.java)
        screen.findViewById<EditText>(R.id.old_pass_et).setText("secret1")
        screen.findViewById<TextView>(R.id.btn_next).performClick()
        // A match must open the change screen; MainActivity must then create a location client.
        assertEquals(ChangeNewPasswordActivity::class.java.name, started().component!!.className)
        assertNotNullLocation()
    }

    private fun assertNotNullLocation() {
        // Starting MainActivity must leave a non-null locationClient.
        assertTrue(start(MainActivity::class.java).locationClient != null)
    }
}
