/*
 * Runs the app once and prints what it shows instead of asserting. It fails only if a wait times
 * out or the login tap starts no activity. After start it waits until the game page URL is loaded
 * and product ids exist, reports page progress 100, builds the OverseaActivity that the login tap
 * started, and prints its visible texts and every request the server logged.
 */
package com.dalnotor.oversea.ldxy.offical

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalnotor.overseasdk.OverseaActivity
import com.dalnotor.overseasdk.OverseaSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: Robolectric is the app's Android host. This starts the stand-in server, starts MainActivity,
 * lets the page "load", taps the login button and prints what the app shows.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val main = Host.start().get()
        println("SDK server (stand-in): ${Host.server.baseUrl()}")
        Host.waitFor("game page and product ids") {
            Host.lastPageCall(main).endsWith("game/index.html") && OverseaSdk.getAllProductIdList() != null
        }
        // Progress 100 hides the loading view, as AppStartTest checks.
        shadowOf(main.webView).webChromeClient.onProgressChanged(main.webView, 100)
        println("Game page loaded in the WebView: ${Host.lastPageCall(main)}")
        println("Product ids from the server: ${OverseaSdk.getAllProductIdList()?.map { "${it.game_product_id}=${it.google_product_id}" }}")
        main.findViewById<View>(R.id.bt_login).performClick()
        // Builds the activity from the intent the tap started, so the login screen gets the
        // caller's extras.
        val login = Host.next(main, OverseaActivity::class.java).get()
        println("Login screen shows:")
        texts(login.window.decorView).forEach { println("  $it") }
        println("Requests the server answered:")
        Host.server.requestLog().forEach { println("  $it") }
    }

    /**
     * Walks the tree depth first and skips hidden views along with their children. A TextView with
     * empty text prints its hint instead, as EditText: <hint>.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf("${v.javaClass.simpleName}: ${v.text.ifEmpty { v.hint ?: "" }}")
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
