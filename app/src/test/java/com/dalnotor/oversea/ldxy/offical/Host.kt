/*
 * Gives every test one server for the whole JVM, a fresh MainActivity with static billing and
 * Facebook state cleared, and a polling loop that idles the main looper until work done on other
 * threads shows up. Tests call start first, then act through pageCalls or SDK calls and observe
 * through requested, lastPageCall, appsFlyerEvents and lastToast. The server's request log is
 * never cleared, so tests compare counts taken before an action or filter on unique names.
 */
package com.dalnotor.oversea.ldxy.offical

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.facebook.AccessToken
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.net.URLEncoder

/** What the tests share: the stand-in server, the app's start, waiting on the main looper, and the page's side of the bridge. */
object Host {
    /**
     * Lazy, so the first access starts one server and sets oversea.sdk.host to its base URL. All
     * later tests share that server and its request log.
     */
    val server: StandInServer by lazy {
        StandInServer.start(0).also { System.setProperty("oversea.sdk.host", it.baseUrl()) }
    }

    fun start(): ActivityController<MainActivity> {
        // Reading server forces the lazy start, so the host property is set before the activity is
        // built.
        server
        // Billing products, owned purchases and the Facebook token are static and would otherwise
        // carry over from an earlier test.
        BillingClient.resetStandIn()
        AccessToken.setCurrentAccessToken(null)
        // setup moves the activity through create, start, resume and visible before returning.
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Idles the main looper until [cond] holds (network answers arrive from other threads). */
    fun waitFor(what: String, cond: () -> Boolean) {
        // Polls for up to 15 s. Each round idles the main looper so that posted callbacks run,
        // then checks cond, then sleeps 10 ms so other threads can deliver.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Runs one SDK server call and waits for its answer; an error answer fails the test. */
    inline fun <reified T> serverCall(crossinline call: (JsonCallBack<T>) -> Unit): T {
        // An error answer fails at once. Otherwise the loop runs until onCallBackSuccess has
        // stored the value.
        var answer: T? = null
        call(object : JsonCallBack<T>() {
            override fun onCallBackSuccess(t: T) { answer = t }
            override fun onCallBackError(msg: String?, code: Int) = fail(msg)
        })
        waitFor("server answer") { answer != null }
        return answer!!
    }

    /** Clicks the view and, unless [idle] is false, lets the main looper run what the click posted. */
    fun click(activity: Activity, name: String, idle: Boolean = true) {
        view<View>(activity, name).performClick()
        // An always-true condition idles the looper exactly once and returns.
        if (idle) waitFor("click") { true }
    }

    /**
     * The path must sit between spaces, so v1/role never matches a v1/role/level line.
     */
    fun requested(path: String) = server.requestLog().filter { it.contains(" /$path ") }

    fun waitForRequest(path: String, count: Int = 1) = waitFor(path) { requested(path).size >= count }

    /** The page calls a native bridge handler. */
    fun pageCalls(main: MainActivity, handler: String, data: String) {
        val json = JSONObject().put("handlerName", handler).put("data", data).toString()
        main.webView.webViewClient.shouldOverrideUrlLoading(main.webView, "yy://message/" + URLEncoder.encode(json, "UTF-8"))
    }

    /** The last call the native side made into the page. */
    fun lastPageCall(main: MainActivity): String = shadowOf(main.webView).lastLoadedUrl ?: ""

    /** Starts the activity that [from] asked for. */
    fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        // Throws AssertionError when nothing was started. Otherwise it builds the requested
        // activity with the caller's intent, extras included.
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * View ids and strings are looked up by resource name through ResourceUtils, not through R.
     */
    fun <V : View> view(activity: Activity, name: String): V = activity.findViewById(ResourceUtils.getIdByName(name))

    fun string(name: String): String = com.dalnotor.overseasdk.OverseaSdk.app.getString(ResourceUtils.getStringIdByName(name))

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Requires the event name to be followed by a space, so af_purchase never matches a longer
     * name that starts the same way.
     */
    fun appsFlyerEvents(name: String) = ShadowLog.getLogsForTag("AppsFlyerStandIn").filter { it.msg.startsWith("trackEvent $name ") }

    /**
     * The default of 990000 micros is 0.99 USD, which matches the price string.
     */
    fun sku(id: String, micros: Long = 990000) = SkuDetails(
        JSONObject().put("productId", id).put("type", "inapp").put("price", "$0.99")
            .put("price_amount_micros", micros).put("price_currency_code", "USD").put("title", id).toString()
    )
}
