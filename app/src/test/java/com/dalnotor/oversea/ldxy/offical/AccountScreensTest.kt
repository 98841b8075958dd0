/*
 * Robolectric tests that drive the SDK's account screens in OverseaActivity, opened from
 * MainActivity, and check toasts, saved users, page calls and which fragment is shown. Each test
 * types into views found by resource name and clicks buttons through the Host helpers. Flows that
 * need the server register an account first with registerOnServer. Clicks that start a request
 * pass idle = false and are always followed by an explicit wait for the result. Afterwards
 * UserUtils and OverseaSdk.preferences are read back to confirm what each flow stored.
 */
package com.dalnotor.oversea.ldxy.offical

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.dalnotor.overseasdk.OverseaActivity
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.fragment.AccountManageFragment
import com.dalnotor.overseasdk.fragment.LoginFragment
import com.dalnotor.overseasdk.fragment.RegisterFragment
import com.dalnotor.overseasdk.fragment.ResetPwdFragment
import com.dalnotor.overseasdk.fragment.RetrievePwdFragment
import com.dalnotor.overseasdk.fragment.dialog.LoadingDialog
import com.dalnotor.overseasdk.http.bean.LoginResult
import com.dalnotor.overseasdk.http.bean.RegiestBackBean
import com.dalnotor.overseasdk.http.bean.ResponeBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.utils.UserUtils
import com.lzy.okgo.model.Response
import okhttp3.Protocol
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.io.EOFException

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    /**
     * Only openLogin sets screen, so the tests that destroy or recreate the login activity open it
     * that way.
     */
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var screen: ActivityController<OverseaActivity>

    /**
     * A nanoTime suffix keeps account names distinct across tests and runs, so registering never
     * meets an account the server already has.
     */
    private fun name(prefix: String) = prefix + System.nanoTime()

    /** Starts the app and opens the login screen from bt_login. */
    private fun openLogin(): OverseaActivity {
        main = Host.start()
        // The game page must have been requested before bt_login is clicked; later assertions read
        // page calls from this same MainActivity.
        Host.waitFor("game page") { Host.lastPageCall(main.get()).endsWith("game/index.html") }
        Host.view<View>(main.get(), "bt_login").performClick()
        screen = Host.next(main.get(), OverseaActivity::class.java)
        return screen.get()
    }

    private fun reopenLogin(): OverseaActivity {
        // Used after saving users with UserUtils, so the new login screen starts with those
        // accounts.
        OverseaSdk.login(main.get())
        return Host.next(main.get(), OverseaActivity::class.java).get()
    }

    /**
     * Passes the password twice, as password and confirmation.
     */
    private fun registerOnServer(account: String, pwd: String) =
        Host.serverCall<RegiestBackBean> { HttpManager.userRegiest(account, pwd, pwd, it) }

    private fun type(a: OverseaActivity, vararg fields: Pair<String, String>) =
        fields.forEach { (id, text) -> Host.view<EditText>(a, id).setText(text) }

    private fun shown(a: OverseaActivity, type: Class<*>) =
        a.supportFragmentManager.findFragmentByTag(type.name)?.let { it.isAdded && !it.isHidden } == true

    private fun page() = Host.lastPageCall(main.get())

    /**
     * Common id prefix of every view on the login screen.
     */
    private val login = "com_dalnotor_overseasdk_account_dialog_"

    /**
     * Full login: the screen closes, the page gets a loginSuccess call naming the account, and the
     * account and password are saved with the latest user first.
     */
    @Test
    fun loginSavesTheUserTellsThePageAndShowsTheBallOnResume() {
        val account = name("hero")
        val oa = openLogin()
        registerOnServer(account, "secret1")
        Host.click(oa, login + "dalnotor_pass_btn")
        type(oa, login + "account_input" to account, login + "pwd_input" to "secret1")
        Host.click(oa, login + "login_btn", idle = false)
        // A successful login finishes the login activity.
        Host.waitFor("login") { oa.isFinishing }
        assertTrue(page().contains("\"handlerName\":\"loginSuccess\"") && page().contains(account))
        assertEquals(account, UserUtils.getUser().account)
        assertEquals("secret1", UserUtils.getUser().pwd)
        assertEquals(account, OverseaSdk.preferences.userName)

        // The float ball only appears once the host activity goes through pause and resume after
        // the login.
        main.pause().resume()
        assertNotNull(main.get().window.decorView.findViewById(R.id.com_dalnotor_overseasdk_float_ball))
    }

    /**
     * Blank checks happen locally; a wrong password reaches the server, which sends back the text
     * shown in the toast.
     */
    @Test
    fun loginChecksBlankFieldsAndShowsTheServerMessageForAWrongPassword() {
        val account = name("hero")
        val oa = openLogin()
        registerOnServer(account, "secret1")
        // A single space counts as a blank account.
        type(oa, login + "account_input" to " ", login + "pwd_input" to "x")
        Host.click(oa, login + "login_btn")
        assertEquals(Host.string("com_dalnotor_overseasdk_account_cannot_blank"), Host.lastToast())
        type(oa, login + "account_input" to account, login + "pwd_input" to "")
        Host.click(oa, login + "login_btn")
        assertEquals(Host.string("com_dalnotor_overseasdk_pwd_cannot_blank"), Host.lastToast())

        // Only the password changes here; the account field keeps the registered name.
        type(oa, login + "pwd_input" to "wrong")
        Host.click(oa, login + "login_btn", idle = false)
        Host.waitFor("login answer") { page().contains("\"handlerName\":\"loginFail\"") }
        assertEquals("wrong password", Host.lastToast())
        assertTrue(page().contains("wrong password"))
        // A failed login keeps the screen open.
        assertFalse(oa.isFinishing)

        // An error answer without a message, and an error that has none, still reach the callback.
        val errors = mutableListOf<Pair<String, Int>>()
        val callback = object : JsonCallBack<ResponeBean>() {
            override fun onCallBackSuccess(t: ResponeBean) {}
            override fun onCallBackError(msg: String, code: Int) { errors += msg to code }
        }
        // The body has a code of 5 but no message field.
        val answer = okhttp3.Response.Builder().request(okhttp3.Request.Builder().url(Host.server.baseUrl()).build())
            .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(null, "{\"code\":5}")).build()
        // The test expects convertResponse to throw for this body; runCatching keeps that
        // exception so it can go to onError like a network failure.
        val noMessage = runCatching { callback.convertResponse(answer) }.exceptionOrNull()
        for (e in listOf(noMessage, EOFException())) callback.onError(Response.error(false, null, e))
        // The pairs read: code 5 from the body with an empty message, and the EOFException
        // reported by its class name with code -1.
        assertEquals(listOf("" to 5, "java.io.EOFException" to -1), errors)

        // The screen goes while its loading dialog shows; the answer's dismiss comes after it.
        LoadingDialog.show(oa.supportFragmentManager)
        Host.waitFor("loading") { true }
        // This passes only if dismiss after destroy does not throw.
        screen.destroy()
        LoadingDialog.dismiss()
    }

    /**
     * Saved accounts are listed newest first, and picking one fills both fields.
     */
    @Test
    fun savedAccountsListFillsTheFormWithThePickedAccount() {
        val older = name("old")
        val newer = name("new")
        main = Host.start()
        UserUtils.saveUser(UserUtils.User(older, "pw-old"))
        UserUtils.saveUser(UserUtils.User(newer, "pw-new"))
        val oa = reopenLogin()
        // newer was saved last, so it fills the account field.
        assertEquals(newer, Host.view<EditText>(oa, login + "account_input").text.toString())
        Host.click(oa, login + "account_arrow")
        val list = Host.view<ListView>(oa, login + "account_lv")
        assertEquals(View.VISIBLE, list.visibility)
        // Position 1 is older, since saveUser put newer at index 0.
        list.performItemClick(null, 1, 1)
        assertEquals(older, Host.view<EditText>(oa, login + "account_input").text.toString())
        assertEquals("pw-old", Host.view<EditText>(oa, login + "pwd_input").text.toString())
        // The list hides again after a pick.
        assertEquals(View.GONE, list.visibility)
    }

    /**
     * One-key registration is refused until the protocol box is checked; afterwards it creates a
     * guest account, and logging in with that guest later shows account management.
     */
    @Test
    fun oneKeyRegistrationNeedsTheProtocolThenLeadsALaterGuestLoginToAccountManage() {
        val oa = openLogin()
        Host.click(oa, login + "one_key_register_btn")
        assertEquals(Host.string("com_dalnotor_overseasdk_protocol_must_be_agree"), Host.lastToast())

        // Set to true first so that its clearing by the guest login can be seen.
        OverseaSdk.preferences.firstOpen = true
        Host.view<CheckBox>(oa, login + "user_protocol_cb").isChecked = true
        Host.click(oa, login + "one_key_register_btn", idle = false)
        Host.waitFor("guest login") { oa.isFinishing }
        val guest = UserUtils.getUser().account
        assertTrue(guest.startsWith("guest"))
        // The guest name the server got on v1/user matches the one saved locally.
        assertTrue(Host.requested("v1/user").any { it.contains("account=$guest") })
        assertTrue(page().contains("\"handlerName\":\"loginSuccess\"") && page().contains(guest))
        assertFalse(OverseaSdk.preferences.firstOpen)

        val again = reopenLogin()
        assertEquals(guest, Host.view<EditText>(again, login + "account_input").text.toString())
        // This login does not close the screen; account management replaces the login form.
        Host.click(again, login + "login_btn", idle = false)
        Host.waitFor("account manage") { shown(again, AccountManageFragment::class.java) }
        assertEquals(guest, Host.view<TextView>(again, "com_dalnotor_overseasdk_account_manage_dialog_username_tv").text.toString())
        assertFalse(shown(again, LoginFragment::class.java))
        assertFalse(again.isFinishing)
    }

    /**
     * Each validation message in turn, then rotation and back navigation.
     */
    @Test
    fun registerScreenChecksBlankMismatchAndProtocol() {
        val oa = openLogin()
        Host.click(oa, login + "register_account_btn")
        val reg = "com_dalnotor_overseasdk_account_register_dialog_"
        // Rows follow the order of the checks: each row makes only the first failing field wrong,
        // and the last row is valid except for the unchecked protocol box.
        val cases = listOf(
            listOf("", "a1", "a1") to "account_cannot_blank",
            listOf("acc", "", "a1") to "pwd_cannot_blank",
            listOf("acc", "a1", "") to "confirm_pwd_cannot_blank",
            listOf("acc", "a1", "a2") to "inconsistent_passwords_filled_in_twice",
            listOf("acc", "a1", "a1") to "protocol_must_be_agree"
        )
        for ((f, msg) in cases) {
            type(oa, reg + "account_input" to f[0], reg + "pwd_input" to f[1], reg + "confirm_pwd_input" to f[2])
            Host.click(oa, reg + "register_btn")
            assertEquals(Host.string("com_dalnotor_overseasdk_$msg"), Host.lastToast())
        }
        // A rotation restores the screens: one of each, the register screen still alone on top, and back leads to login.
        val turned = screen.recreate().get()
        assertEquals(1, turned.supportFragmentManager.fragments.count { it is LoginFragment })
        assertTrue(shown(turned, RegisterFragment::class.java))
        assertFalse(shown(turned, LoginFragment::class.java))
        // Back from the register screen shows login again.
        Host.click(turned, reg + "back_iv")
        assertTrue(shown(turned, LoginFragment::class.java))
        assertFalse(shown(turned, RegisterFragment::class.java))
    }

    /**
     * A successful registration saves the new user first and returns to a login form filled with
     * it.
     */
    @Test
    fun registerScreenRegistersSavesTheUserAndGoesBackToLoginListingIt() {
        val account = name("new")
        main = Host.start()
        // With one older saved account the list holds two entries, so the arrow shows.
        UserUtils.saveUser(UserUtils.User(name("old"), "pw-old"))
        val oa = reopenLogin()
        Host.click(oa, login + "register_account_btn")
        assertTrue(shown(oa, RegisterFragment::class.java))
        val reg = "com_dalnotor_overseasdk_account_register_dialog_"
        type(oa, reg + "account_input" to account, reg + "pwd_input" to "pw123", reg + "confirm_pwd_input" to "pw123")
        Host.view<CheckBox>(oa, reg + "user_protocol_cb").isChecked = true
        Host.click(oa, reg + "register_btn", idle = false)
        Host.waitFor("back to login") { shown(oa, LoginFragment::class.java) }
        assertEquals("Registration successful", Host.lastToast())
        assertEquals(account, UserUtils.getUser().account)
        assertEquals("pw123", UserUtils.getUser().pwd)
        assertEquals(account, Host.view<EditText>(oa, login + "account_input").text.toString())
        assertEquals(View.VISIBLE, Host.view<View>(oa, login + "account_arrow").visibility)
        Host.click(oa, login + "account_arrow")
        // Item 0 is the account registered last.
        assertEquals(account, Host.view<ListView>(oa, login + "account_lv").adapter.getItem(0))
    }

    /**
     * Blank checks first, then a wrong old password that the server rejects.
     */
    @Test
    fun modifyPasswordChecksFieldsAndShowsTheServerMessageForAWrongOldPassword() {
        val account = name("mod")
        val oa = openLogin()
        registerOnServer(account, "old1")
        Host.click(oa, login + "modify_pwd")
        val mod = "com_dalnotor_overseasdk_modify_pwd_dialog_"
        val cases = listOf(
            listOf("", "old1", "new1") to "account_cannot_blank",
            listOf(account, "", "new1") to "pwd_cannot_blank",
            listOf(account, "old1", " ") to "new_pwd_cannot_blank"
        )
        for ((f, msg) in cases) {
            type(oa, mod + "account_input" to f[0], mod + "pwd_input" to f[1], mod + "new_pwd_input" to f[2])
            Host.click(oa, mod + "confirm_modify_btn")
            assertEquals(Host.string("com_dalnotor_overseasdk_$msg"), Host.lastToast())
        }
        // The account field keeps the value from the last case.
        type(oa, mod + "pwd_input" to "bad", mod + "new_pwd_input" to "new1")
        Host.click(oa, mod + "confirm_modify_btn", idle = false)
        Host.waitFor("server message") { Host.lastToast() == "wrong account or password" }
        // On failure the modify screen stays and login does not come back.
        assertFalse(shown(oa, LoginFragment::class.java))
    }

    /**
     * A successful change stores the new password and puts it into the login form.
     */
    @Test
    fun modifyPasswordSavesTheNewPasswordAndGoesBackToLogin() {
        val account = name("mod")
        val oa = openLogin()
        registerOnServer(account, "old1")
        Host.click(oa, login + "modify_pwd")
        val mod = "com_dalnotor_overseasdk_modify_pwd_dialog_"
        type(oa, mod + "account_input" to account, mod + "pwd_input" to "old1", mod + "new_pwd_input" to "new1")
        Host.click(oa, mod + "confirm_modify_btn", idle = false)
        Host.waitFor("back to login") { shown(oa, LoginFragment::class.java) }
        assertEquals(Host.string("com_dalnotor_overseasdk_pwd_modify_success"), Host.lastToast())
        assertEquals(account, UserUtils.getUser().account)
        assertEquals("new1", UserUtils.getUser().pwd)
        // The login form's password field is refilled with the new password.
        assertEquals("new1", Host.view<EditText>(oa, login + "pwd_input").text.toString())
    }

    /**
     * Invalid emails stay on the retrieve screen; each valid address sends one reset request and
     * returns to it.
     */
    @Test
    fun retrievePasswordChecksTheEmailThenSendsTheResetMailToEachAddress() {
        // Two distinct addresses; their local part becomes the account name.
        val emails = listOf(name("mail"), name("mail")).map { "$it@example.com" }
        val oa = openLogin()
        for (email in emails) {
            // Each address gets its own server account, logged in and then bound to that address.
            registerOnServer(email.substringBefore('@'), "pw1")
            Host.serverCall<LoginResult> { HttpManager.userLogin(email.substringBefore('@'), "pw1", it) }
            Host.serverCall<ResponeBean> { HttpManager.bindEmail(email, it) }
        }

        Host.click(oa, login + "forget_pwd")
        val ret = "com_dalnotor_overseasdk_retrieve_pwd_dialog_"
        // A single space counts as blank; text without an @ is rejected as invalid.
        for ((text, msg) in listOf(" " to "email_cannot_blank", "not-an-email" to "email_is_invalid")) {
            type(oa, ret + "email_input" to text)
            Host.click(oa, ret + "next_step_btn")
            assertEquals(Host.string("com_dalnotor_overseasdk_$msg"), Host.lastToast())
            assertTrue(shown(oa, RetrievePwdFragment::class.java))
        }
        for (email in emails) {
            type(oa, ret + "email_input" to email)
            Host.click(oa, ret + "next_step_btn")
            assertTrue(shown(oa, ResetPwdFragment::class.java))
            // The count taken before the click makes waitForRequest wait for this click's request
            // and not an earlier one.
            val sent = Host.requested("v1/email/reset/password").size
            Host.click(oa, "com_dalnotor_overseasdk_reset_pwd_dialog_send_email_btn", idle = false)
            Host.waitForRequest("v1/email/reset/password", sent + 1)
            assertTrue(Host.requested("v1/email/reset/password").last().endsWith("email=$email"))
            // Returning to the retrieve screen lets the next address run through the same steps.
            Host.waitFor("back to retrieve") { shown(oa, RetrievePwdFragment::class.java) }
            assertEquals(Host.string("com_dalnotor_oversea_email_has_been_send"), Host.lastToast())
        }
    }
}
