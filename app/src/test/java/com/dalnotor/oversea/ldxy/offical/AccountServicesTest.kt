/*
 * Robolectric tests for the SDK's services around login: Facebook login, the protocol and feedback
 * pages, email binding, the float ball's user center, and logout from the SDK, the page script and
 * a page call. Each test works from a MainActivity started by Host.start and opens OverseaActivity
 * screens from it. Results are checked through fragments shown, toasts, stored preferences and
 * requests recorded per path such as v1/login/facebook, v1/info and v1/logout. Request counts are
 * read before an action, so waiting for count + 1 targets the request that action sends.
 */
package com.dalnotor.oversea.ldxy.offical

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalnotor.overseasdk.OverseaActivity
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.activity.WebViewActivity
import com.dalnotor.overseasdk.fragment.AccountBindFragment
import com.dalnotor.overseasdk.fragment.BindSuccessFragment
import com.dalnotor.overseasdk.fragment.EmailBindFragment
import com.dalnotor.overseasdk.fragment.LoginFragment
import com.dalnotor.overseasdk.fragment.RegisterFragment
import com.dalnotor.overseasdk.fragment.RetrievePwdFragment
import com.dalnotor.overseasdk.fragment.UserCenterFragment
import com.dalnotor.overseasdk.fragment.UserProtocolFragment
import com.facebook.AccessToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Date
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AccountServicesTest {

    /**
     * An 8-character random token makes every login a different Facebook user; the default expiry
     * is one hour ahead, since 3600_000 ms is 60 minutes.
     */
    private fun token(expires: Long = System.currentTimeMillis() + 3600_000) =
        AccessToken(UUID.randomUUID().toString().take(8), "fbapp", "uid", Date(expires))

    private fun openLogin(main: MainActivity): OverseaActivity {
        main.findViewById<View>(R.id.bt_login)!!.performClick()
        return Host.next(main, OverseaActivity::class.java).get()
    }

    /**
     * Visible here means added, not hidden and with its view attached and shown.
     */
    private fun shown(activity: OverseaActivity, type: Class<out Fragment>) =
        activity.supportFragmentManager.findFragmentByTag(type.name)?.isVisible == true

    /** Logs in with a fresh Facebook token (a new server account without email). */
    private fun facebookLogin(main: MainActivity) {
        AccessToken.setCurrentAccessToken(token())
        val login = openLogin(main)
        // Counted before the click so the wait below targets this login's request.
        val before = Host.requested("v1/login/facebook").size
        Host.click(login, "com_dalnotor_overseasdk_account_dialog_facebook_login_btn")
        Host.waitForRequest("v1/login/facebook", before + 1)
        Host.waitFor("facebook login closes the screen") { login.isFinishing }
    }

    /**
     * A valid current token logs in through the server; a missing token and a token that expired a
     * second ago both end in the cancel toast without a request.
     */
    @Test
    fun facebookLoginUsesTheCurrentTokenElseTheCancelClosesTheScreen() {
        val main = Host.start().get()
        val fb = token()
        AccessToken.setCurrentAccessToken(fb)
        // Cleared first so the Bearer check proves this login wrote it.
        OverseaSdk.preferences.userAuth = ""
        val login = openLogin(main)
        Host.click(login, "com_dalnotor_overseasdk_account_dialog_facebook_login_btn")
        Host.waitFor("facebook login") { login.isFinishing }
        assertTrue(Host.requested("v1/login/facebook").last().endsWith("access_token=${fb.token}"))
        assertTrue(OverseaSdk.isLogin && OverseaSdk.preferences.userAuth.startsWith("Bearer "))
        // The stored name is fb_ followed by the token.
        assertEquals("fb_${fb.token}", OverseaSdk.preferences.userName)
        assertTrue(Host.lastPageCall(main).contains("loginSuccess"))

        for (current in listOf(null, token(System.currentTimeMillis() - 1000))) {
            AccessToken.setCurrentAccessToken(current)
            val count = Host.requested("v1/login/facebook").size
            val again = openLogin(main)
            Host.click(again, "com_dalnotor_overseasdk_account_dialog_facebook_login_btn")
            assertEquals("facebook login cancel", Host.lastToast())
            assertTrue(again.isFinishing)
            // No request is sent when the token is missing or expired.
            assertEquals(count, Host.requested("v1/login/facebook").size)
        }
    }

    /**
     * Each protocol text holds two links. Round 0 taps the first link on the login screen, and
     * round 1 taps the second on the register screen. Each page replaces its screen until back is
     * pressed.
     */
    @Test
    fun protocolLinksOpenThePageAndBackReturnsToTheirScreen() {
        val login = openLogin(Host.start().get())
        val screens = listOf(
            Triple("account_dialog", LoginFragment::class.java, "https://static.example/agreement.html"),
            Triple("account_register_dialog", RegisterFragment::class.java, "https://static.example/privacy.html")
        )
        screens.forEachIndexed { i, (prefix, screen, url) ->
            if (i == 1) Host.click(login, "com_dalnotor_overseasdk_account_dialog_register_account_btn")
            val tv = Host.view<TextView>(login, "com_dalnotor_overseasdk_${prefix}_user_protocol_tv")
            val spans = (tv.text as Spanned).getSpans(0, tv.text.length, ClickableSpan::class.java)
            assertEquals(2, spans.size)
            spans[i].onClick(tv)
            Host.waitFor("protocol page") { shown(login, UserProtocolFragment::class.java) }
            // The screen that owns the link is hidden while the protocol page shows.
            assertTrue(!shown(login, screen))
            val page = Host.view<WebView>(login, "com_dalnotor_overseasdk_user_protocol_dialog_web_view")
            assertEquals(url, shadowOf(page).lastLoadedUrl)
            Host.click(login, "com_dalnotor_overseasdk_user_protocol_dialog_back_iv")
            assertTrue(shown(login, screen) && !shown(login, UserProtocolFragment::class.java))
        }
    }

    /**
     * Feedback opens a separate WebViewActivity whose content view is the WebView loading the
     * configured page.
     */
    @Test
    fun feedbackOpensTheConfiguredPageInAWebView() {
        val login = openLogin(Host.start().get())
        Host.click(login, "com_dalnotor_overseasdk_account_dialog_feedback_btn")
        val web = Host.next(login, WebViewActivity::class.java).get()
        assertEquals("https://www.facebook.com/ldxy.offical/feedback", shadowOf(shadowOf(web).contentView as WebView).lastLoadedUrl)
    }

    /**
     * A stored email stops binding at once. Without one, the server is asked first, then the form
     * validates, sends and confirms. An address bound only on the server is copied into
     * preferences.
     */
    @Test
    fun bindEmailChecksTheStoredEmailTheServerAndTheForm() {
        val main = Host.start().get()
        OverseaSdk.preferences.userEmail = "bound@example.com"
        OverseaSdk.bindEmail(main)
        assertEquals(Host.string("com_dalnotor_overseasdk_already_bind_email"), Host.lastToast())
        // No screen opens when an email is already stored.
        assertNull(shadowOf(main).nextStartedActivity)

        // A fresh Facebook login leaves no email stored.
        facebookLogin(main)
        val infos = Host.requested("v1/info").size
        OverseaSdk.bindEmail(main)
        val bind = Host.next(main, OverseaActivity::class.java).get()
        Host.waitForRequest("v1/info", infos + 1)
        Host.waitFor("email form") { shown(bind, EmailBindFragment::class.java) }
        val email = Host.view<EditText>(bind, "com_dalnotor_overseasdk_email_bind_dialog_email_input")
        // Two spaces count as blank; an address without a dot part after the @ is invalid.
        for ((text, toast) in listOf("  " to "email_cannot_blank", "player@example" to "email_is_invalid")) {
            email.setText(text)
            Host.click(bind, "com_dalnotor_overseasdk_email_bind_dialog_next_step_btn")
            assertEquals(Host.string("com_dalnotor_overseasdk_$toast"), Host.lastToast())
            assertTrue(shown(bind, EmailBindFragment::class.java))
        }
        val address = "p${System.nanoTime()}@example.com"
        email.setText(address)
        Host.click(bind, "com_dalnotor_overseasdk_email_bind_dialog_next_step_btn")
        assertTrue(shown(bind, AccountBindFragment::class.java))
        Host.click(bind, "com_dalnotor_overseasdk_account_bind_email_dialog_send_email_btn")
        Host.waitFor("bind success") { shown(bind, BindSuccessFragment::class.java) }
        // The bind request carries the address typed in the form.
        assertTrue(Host.requested("v1/email/bind").last().endsWith("email=$address"))
        Host.click(bind, "com_dalnotor_overseasdk_account_bound_success_confirm")
        // Confirming the success screen closes the activity.
        assertTrue(bind.isFinishing)

        // Bound on the server but not here: the server's email is stored and the screen closes.
        OverseaSdk.preferences.userEmail = ""
        OverseaSdk.bindEmail(main)
        val again = Host.next(main, OverseaActivity::class.java).get()
        Host.waitFor("already bound") { again.isFinishing }
        // The server's address was stored locally before the screen closed.
        assertEquals(address, OverseaSdk.preferences.userEmail)
        assertEquals(Host.string("com_dalnotor_overseasdk_already_bind_email"), Host.lastToast())
    }

    /**
     * The float ball opens the user center. Reset password needs a stored email, bind email checks
     * the server when none is stored, and change account logs out and shows login.
     */
    @Test
    fun floatingBallOpensTheUserCenterToBindResetOrChangeAccount() {
        val controller: ActivityController<MainActivity> = Host.start()
        val main = controller.get()
        facebookLogin(main)
        // Pause and resume put the float ball on the logged-in host.
        controller.pause().resume()
        // Each call clicks the ball and returns a new OverseaActivity once its user center shows.
        fun userCenter(): OverseaActivity {
            Host.view<View>(main, "com_dalnotor_overseasdk_float_ball").performClick()
            return Host.next(main, OverseaActivity::class.java).get().also {
                Host.waitFor("user center") { shown(it, UserCenterFragment::class.java) }
            }
        }

        val center = userCenter()
        assertEquals(OverseaSdk.preferences.userName,
            Host.view<TextView>(center, "com_dalnotor_overseasdk_user_center_dialog_username_tv").text.toString())
        Host.click(center, "com_dalnotor_overseasdk_user_center_dialog_reset_pass_btn")
        // With no stored email, reset password only shows a toast.
        assertEquals(Host.string("com_dalnotor_overseasdk_no_email"), Host.lastToast())
        // Set only locally, which is enough for both buttons to act on it.
        OverseaSdk.preferences.userEmail = "bound@example.com"
        Host.click(center, "com_dalnotor_overseasdk_user_center_dialog_bind_email_btn")
        assertEquals(Host.string("com_dalnotor_overseasdk_already_bind_email"), Host.lastToast())
        Host.click(center, "com_dalnotor_overseasdk_user_center_dialog_reset_pass_btn")
        assertTrue(shown(center, RetrievePwdFragment::class.java))

        // Cleared again, so bind email now asks the server before showing the form.
        OverseaSdk.preferences.userEmail = ""
        val bind = userCenter()
        val infos = Host.requested("v1/info").size
        Host.click(bind, "com_dalnotor_overseasdk_user_center_dialog_bind_email_btn")
        Host.waitForRequest("v1/info", infos + 1)
        Host.waitFor("email form") { shown(bind, EmailBindFragment::class.java) }

        val change = userCenter()
        val logouts = Host.requested("v1/logout").size
        Host.click(change, "com_dalnotor_overseasdk_user_center_dialog_change_account_btn")
        Host.waitForRequest("v1/logout", logouts + 1)
        assertTrue(shown(change, LoginFragment::class.java))
        assertEquals("", OverseaSdk.preferences.userAuth)
        // Change account also removes the float ball from the host.
        assertNull(main.findViewById<View>(R.id.com_dalnotor_overseasdk_float_ball))
    }

    /**
     * Logout through the SDK, through the page's Android script object and through a page call,
     * each clearing what the test checks afterwards.
     */
    @Test
    fun logoutFromTheSdkTheScriptAndThePage() {
        val main = Host.start().get()
        facebookLogin(main)
        val logouts = Host.requested("v1/logout").size
        OverseaSdk.logout()
        Host.waitForRequest("v1/logout", logouts + 1)
        assertEquals("", OverseaSdk.preferences.userAuth)
        assertTrue(!OverseaSdk.isLogin && Host.lastPageCall(main).contains("logout"))
        // SDK logout also clears the current Facebook token.
        assertNull(AccessToken.getCurrentAccessToken())

        facebookLogin(main)
        // The page reaches the SDK through the JavaScript interface named Android.
        val script = shadowOf(main.webView).getJavascriptInterface("Android") as WebAppInterface
        script.logout()
        Host.waitForRequest("v1/logout", logouts + 2)
        assertEquals("", OverseaSdk.preferences.userAuth)
        assertTrue(main.isFinishing)
        // Script logout finishes the host and starts a new MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        OverseaSdk.preferences.userAuth = "Bearer kept"
        // A second script logout on the finished host leaves the stored auth alone and starts
        // nothing.
        script.logout()
        assertEquals("Bearer kept", OverseaSdk.preferences.userAuth)
        assertNull(shadowOf(main).nextStartedActivity)

        AccessToken.setCurrentAccessToken(token())
        // A logout call from the page with an empty argument clears the Facebook token.
        Host.pageCalls(main, "logout", "")
        assertNull(AccessToken.getCurrentAccessToken())
    }
}
