/*
 * Exercises SDK services against the shared StandInServer through a started MainActivity: role,
 * level, device and verify uploads, Facebook share, URL and Play Store navigation, the update
 * dialog, crash upload, and the page bridge's guest-account, Facebook-login and load-failure
 * handling. Each test triggers a call, then polls Host.requested, AppsFlyer log events or the
 * WebView's last loaded URL with Host.waitFor, because answers arrive on other threads. Request
 * counts are taken before a call so that a wait matches the new request and not an older one in
 * the JVM-wide log.
 */
package com.dalnotor.oversea.ldxy.offical

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebResourceRequest
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.activity.WebViewActivity
import com.dalnotor.overseasdk.http.bean.LoginResult
import com.dalnotor.overseasdk.http.bean.RegiestBackBean
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.facebook.AccessToken
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameServicesTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own nanosecond tag. That keeps
     * its account, role and crash names apart from those of earlier tests in the same server log.
     */
    private val id = System.nanoTime().toString()

    /** Registers and logs in a fresh account on the server; the SDK keeps the session. Returns its slug. */
    private fun login(): String {
        // Registering and then logging in leaves the SDK with a session. The slug from
        // registration is what userVerify takes further down.
        val slug = Host.serverCall<RegiestBackBean> { HttpManager.userRegiest("p$id", "pw", "pw", it) }.data.slug
        Host.serverCall<LoginResult> { HttpManager.userLogin("p$id", "pw", it) }
        return slug
    }

    @Test
    fun roleLevelDeviceAndVerifyUploadsReachTheServer() {
        val main = Host.start().get()
        val slug = login()
        (shadowOf(main.webView).getJavascriptInterface("Android") as WebAppInterface).createRole("{\"name\":\"Hero$id\",\"server\":\"S1\"}")
        // The role JSON goes straight into the bridge object the page calls. The server must then
        // log role_name and server as the last fields of the request.
        Host.waitFor("role") { Host.requested("v1/role").any { it.endsWith("role_name=Hero$id&server=S1") } }

        // Five level-ups are sent, but only 1, 10 and 100 may reach v1/role/level. The same three
        // must appear as af_level_achieved events, in that order.
        listOf("1", "5", "10", "15", "100").forEach { OverseaSdk.uploadGamePlayerLevelUp("Hero$id", "S1", it) }
        val levels = { Host.requested("v1/role/level").filter { it.contains("Hero$id") }.map { it.substringAfter("level=") } }
        // Waiting for three requests and then comparing sets accepts the uploads in any order.
        Host.waitFor("levels") { levels().size >= 3 }
        assertEquals(setOf("1", "10", "100"), levels().toSet())
        // Each event message ends with the level and a closing brace, for example af_level=10}, so
        // substringAfter and trimEnd leave 10.
        assertEquals(listOf("1", "10", "100"), Host.appsFlyerEvents("af_level_achieved").map { it.msg.substringAfter("af_level=").trimEnd('}') })

        // Counting first makes the wait below match this upload and not any earlier v1/activation
        // request.
        val activations = Host.requested("v1/activation").size
        OverseaSdk.uploadDeviceInfo()
        Host.waitForRequest("v1/activation", activations + 1)
        HttpManager.userVerify(slug)
        Host.waitFor("verify") { Host.requested("cp/v1/user/auth").any { it.endsWith("slug=$slug") } }

        OverseaSdk.gameUpdatedTo("2.0.$id", "patch")
        assertTrue(Host.appsFlyerEvents("af_custom_event_in_game_update").single().msg.contains("2.0.$id"))
        val info = JSONObject(OverseaSdk.getInfo())
        assertEquals(main.packageName, info.getString("package_name"))
        assertEquals("1.0", info.getString("version_name"))
    }

    @Test
    fun shareGotoUrlAndStoreOpenTheirTargets() {
        val main = Host.start().get()
        // The page must receive a shareResult call carrying cancel, and exactly one af_share event
        // is logged.
        OverseaSdk.shareToFacebook(main)
        Host.waitFor("share result") { Host.lastPageCall(main).contains("shareResult") }
        assertTrue(Host.lastPageCall(main).contains("cancel"))
        assertEquals(1, Host.appsFlyerEvents("af_share").size)

        val shadow = shadowOf(main)
        // Clearing earlier starts makes nextStartedActivity return only what gotoUrl starts next.
        shadow.clearNextStartedActivities()
        // A facebook.com group URL must open in WebViewActivity with a url extra. Any other URL
        // goes out as a plain ACTION_VIEW intent.
        OverseaSdk.gotoUrl(main, "https://www.facebook.com/groups/x")
        val web = shadow.nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.facebook.com/groups/x", web.getStringExtra("url"))
        OverseaSdk.gotoUrl(main, "https://example.com/a")
        val view = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/a", view.dataString)

        // The first call must target the Play Store package with a details URL for the given id.
        // After checkActivities(true), Robolectric starts only intents that resolve, and no store
        // is installed, so the second call starts nothing and shows the cannot-find-Play-Store
        // toast.
        OverseaSdk.toActivity(main, "com.example.game")
        val store = shadow.nextStartedActivity
        assertEquals("com.android.vending", store.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", store.dataString)

        shadowOf(main.application).checkActivities(true)
        OverseaSdk.toActivity(main, "com.example.game")
        assertNull(shadow.nextStartedActivity)
        assertEquals(Host.string("com_dalnotor_overseasdk_cannot_find_play_store"), Host.lastToast())
    }

    @Test
    fun newVersionOnTheServerAsksToUpdateAndYesOpensTheStore() {
        // The latest version code is raised to 2 before start, so the start-up check must offer an
        // update. The finally block puts it back to 0 because the server outlives this test.
        Host.server.setLatestVersionCode(2)
        try {
            val main = Host.start().get()
            Host.waitFor("update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("有新版本，更新？", shadowOf(dialog).message.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Idling runs what the positive button posted: an ACTION_VIEW into the Play Store
            // whose id parameter is this app's package.
            shadowOf(Looper.getMainLooper()).idle()
            val store = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("com.android.vending", store.`package`)
            assertEquals(main.packageName, store.data!!.getQueryParameter("id"))
        } finally {
            Host.server.setLatestVersionCode(0)
        }
    }

    @Test
    fun anUncaughtExceptionUploadsItsStackTrace() {
        Host.start()
        // The exception escapes a fresh thread, and join waits for it to end. The crash upload
        // must carry the exception line and a frame naming GameServicesTest, where the thread's
        // lambda lives.
        Thread { throw IllegalStateException("boom$id") }.apply { start(); join() }
        Host.waitFor("crash log") { Host.requested("v1/log/crash").any { it.contains("IllegalStateException: boom$id") } }
        assertTrue(Host.requested("v1/log/crash").first { it.contains("boom$id") }.contains("GameServicesTest"))
    }

    @Test
    fun pageBridgeShowsGuestAccountSendsFacebookTokenAndRetriesFailedLoads() {
        val main = Host.start().get()
        // showGuestAccount must show a dialog with the credentials. Once 500 ms of looper time
        // pass, exactly one PNG must be inserted into the external image store.
        Host.pageCalls(main, "showGuestAccount", "{\"username\":\"guest$id\",\"password\":\"pw$id\"}")
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().contains("guest$id"))
        val resolver = main.contentResolver
        val before = shadowOf(resolver).insertStatements.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val insert = shadowOf(resolver).insertStatements.drop(before).single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))

        // With a current access token set, facebookLogin answers the page without any wait,
        // passing facebookLoginResult with the token.
        AccessToken.setCurrentAccessToken(AccessToken("tok$id", "app", "user$id", null))
        Host.pageCalls(main, "facebookLogin", "")
        assertTrue(Host.lastPageCall(main).contains("facebookLoginResult"))
        assertTrue(Host.lastPageCall(main).contains("tok$id"))

        val client = main.webView.webViewClient
        val errorLayout = main.findViewById<View>(R.id.errorLayout)
        // A failed sub-resource, one that is not the main frame, must leave the error layout
        // hidden.
        val subresource = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://cdn.example/a.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        client.onReceivedError(main.webView, subresource, null)
        assertNull(main.findViewById(R.id.bt_login))
        assertEquals(View.GONE, errorLayout.visibility)
        // The deprecated four-argument overload reports a main-page failure. The WebView must
        // switch to about:blank with the error layout shown, and the retry button must reload the
        // failed URL and hide the layout.
        @Suppress("DEPRECATION")
        client.onReceivedError(main.webView, -2, "net down", "https://game.example/index.html")
        assertEquals(View.VISIBLE, errorLayout.visibility)
        assertEquals("about:blank", Host.lastPageCall(main))
        main.findViewById<View>(R.id.retry).performClick()
        assertEquals("https://game.example/index.html", Host.lastPageCall(main))
        assertEquals(View.GONE, errorLayout.visibility)
    }
}
