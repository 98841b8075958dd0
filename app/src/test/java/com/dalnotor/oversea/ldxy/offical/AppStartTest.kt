/*
 * Starts MainActivity and checks its start-up wiring: the SDK holds the activity's application,
 * the WebView uses SettingsAndWhenFailWebViewClient, the game page loads, two billing products
 * become SKU children with game ids 1 and 2, and one activation event is logged.
 */
package com.dalnotor.oversea.ldxy.offical

import android.view.View
import com.android.billingclient.api.BillingClient
import com.dalnotor.overseasdk.OverseaSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startInitialisesTheSdkLoadsTheGameAndFillsTheSkuList() {
        val main = Host.start().get()
        // Start clears the billing products, so they are set afterwards and the test waits for the
        // SKU list instead of reading it at once.
        BillingClient.setStandInProducts(listOf(Host.sku("ldxy_gem_60"), Host.sku("ldxy_gem_300")))
        assertTrue(OverseaSdk.app === main.application)
        assertTrue(main.webView.webViewClient is SettingsAndWhenFailWebViewClient)
        Host.waitFor("game page") { Host.lastPageCall(main).endsWith("game/index.html") }
        Host.waitFor("sku children") { OverseaSdk.getSkuChildList()?.size == 2 }
        assertEquals(listOf("1", "2"), OverseaSdk.getSkuChildList()!!.map { it.gameProductId })
        assertEquals(1, Host.appsFlyerEvents("af_custom_event_activation").size)

        val loading = main.findViewById<View>(R.id.view_loading)
        // Progress 50 must keep the loading view shown, and only 100 hides it.
        shadowOf(main.webView).webChromeClient.onProgressChanged(main.webView, 50)
        assertEquals(View.VISIBLE, loading.visibility)
        shadowOf(main.webView).webChromeClient.onProgressChanged(main.webView, 100)
        assertEquals(View.GONE, loading.visibility)
    }
}
