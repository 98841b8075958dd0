/*
 * Covers the Google Play purchase path: the page's pay call sends the order request, launches
 * billing, verifies and consumes the purchase, and tells the page paySuccess. A leftover
 * unconsumed purchase is finished through a retry dialog. Product-id lists map game ids to
 * SkuDetails. BillingClient's static setStandIn calls decide whether a purchase succeeds or the
 * user cancels, and OrderUtils holds the saved order state the assertions read. Each test logs in
 * a new account before paying.
 */
package com.dalnotor.oversea.ldxy.offical

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.activity.PayActivity
import com.dalnotor.overseasdk.http.bean.LoginResult
import com.dalnotor.overseasdk.http.bean.PayOrderBean
import com.dalnotor.overseasdk.http.bean.ProductBean
import com.dalnotor.overseasdk.http.bean.RegiestBackBean
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.pay.db.OrderUtils
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    @Test
    fun payOrdersBuysVerifiesConsumesAndDelivers() {
        val main = Host.start().get()
        BillingClient.setStandInProducts(listOf(Host.sku("ldxy_gem_60")))
        login()
        // Waiting for game id 1 ensures the details for ldxy_gem_60 are loaded before any pay.
        Host.waitFor("sku children") { OverseaSdk.getSkuChildList().orEmpty().any { it.gameProductId == "1" } }
        val page = shadowOf(main.webView).getJavascriptInterface("Android") as WebAppInterface

        // Game id 99 is not in the list, so a toast naming (99) must appear.
        pay(page, "99")
        assertTrue(Host.lastToast()!!.contains("(99)"))
        ShadowToast.reset()
        // Called straight after pay, with no 1.1 s wait, so the double-click guard must swallow it
        // and leave no toast.
        page.pay(payJson("99"))
        assertNull("a second pay within 1 s is ignored", Host.lastToast())

        // With purchases allowed, this pay must send v1/google/jzac with the Google product id,
        // start PayActivity, and end with paySuccess on the page.
        BillingClient.setStandInPurchaseAllowed(true)
        val orders = Host.requested("v1/google/jzac").size
        val purchases = Host.appsFlyerEvents("af_purchase").size
        pay(page, "1")
        Host.waitForRequest("v1/google/jzac", orders + 1)
        assertTrue(Host.requested("v1/google/jzac").last().contains("google_product_id=ldxy_gem_60"))
        assertEquals(PayActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        Host.waitFor("paySuccess") { Host.lastPageCall(main).contains("paySuccess") }
        // The saved order must be consumed and priced 0.99 from the 990000 micros. The verify and
        // deliver requests must both carry its order number.
        val order = OrderUtils.getProduct("ldxy_gem_60")!!
        assertTrue(order.isConsumed)
        assertEquals("0.99", order.price)
        for (path in listOf("v1/google/pay/state", "v1/google/order/state")) {
            assertTrue(Host.requested(path).last().contains("order_number=${order.orderId}"))
        }
        // An empty owned list shows the consume removed the purchase from the billing store.
        assertTrue(owned().isEmpty())
        assertEquals(purchases + 1, Host.appsFlyerEvents("af_purchase").size)
        assertTrue(Host.appsFlyerEvents("af_purchase").last().msg.contains("af_revenue=0.99"))

        // Purchases now end as USER_CANCELED. A new order is saved, which is why its orderId
        // changes, but it stays unconsumed and no further verify request is sent.
        BillingClient.setStandInPurchaseAllowed(false)
        val verifies = Host.requested("v1/google/pay/state").size
        pay(page, "1")
        Host.waitFor("unpaid order saved") { OrderUtils.getProduct("ldxy_gem_60")!!.orderId != order.orderId }
        // One more idle lets any late callback run before checking that nothing was verified.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(OrderUtils.getProduct("ldxy_gem_60")!!.isConsumed)
        assertEquals(verifies, Host.requested("v1/google/pay/state").size)
    }

    @Test
    fun unconsumedPurchaseIsConsumedAndDeliveredAfterTheRetryDialog() {
        val main = Host.start().get()
        BillingClient.setStandInProducts(listOf(Host.sku("ldxy_gem_300")))
        login()
        // A server order is created first so that its fs_number exists. The Purchase is built by
        // hand with a unique token, as if left over from an earlier session.
        val fs = Host.serverCall<PayOrderBean> {
            HttpManager.createOrder("o${System.nanoTime()}", "0.99", "USD", "Hero", "S1", "300 gems", "", "", "ldxy_gem_300", it)
        }.data.fs_number
        val purchase = Purchase(
            JSONObject().put("orderId", "GPA.OLD").put("productId", "ldxy_gem_300").put("purchaseToken", "tok${System.nanoTime()}")
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), ""
        )
        val verifies = Host.requested("v1/google/pay/state").size
        // Sends one verify request for that purchase and waits until the server logs it.
        HttpManager.queryOrderStatus(purchase, fs, HttpManager.DEFAULT_JSON_CALLBACK)
        Host.waitForRequest("v1/google/pay/state", verifies + 1)
        // An unconsumed local order for game id 2, together with an owned purchase, is the state
        // the retry dialog must finish.
        OrderUtils.saveProduct(ProductBean("2", "ldxy_gem_300", fs, "0.99", "USD", false))
        BillingClient.addStandInPurchase(purchase)

        val delivers = Host.requested("v1/google/order/state").size
        // Resetting after the dialog appears empties the owned purchases. The consume then answers
        // ITEM_NOT_OWNED, so the order stays unconsumed and no deliver request is sent.
        val dialog = retryDialog(main)
        BillingClient.resetStandIn()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("a failed consume leaves the order unconsumed", OrderUtils.getProduct("ldxy_gem_300")!!.isConsumed)
        assertEquals(delivers, Host.requested("v1/google/order/state").size)

        // With the purchase owned again, confirming a new dialog lets the consume succeed.
        // Delivery then uses the server order number and the page gets paySuccess.
        BillingClient.addStandInPurchase(purchase)
        retryDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("paySuccess") { Host.lastPageCall(main).contains("paySuccess") }
        assertTrue(OrderUtils.getProduct("ldxy_gem_300")!!.isConsumed)
        assertTrue(Host.requested("v1/google/order/state").last().contains("order_number=$fs"))
        assertTrue(owned().isEmpty())
    }

    @Test
    fun productIdListsAndThePageListGiveSkuDetails() {
        val main = Host.start().get()
        val skus = listOf(Host.sku("ldxy_gem_60"), Host.sku("ldxy_gem_300"), Host.sku("ldxy_gem_680"))
        BillingClient.setStandInProducts(skus)
        // Waits until the SKU children hold exactly these three SkuDetails in order, under game
        // ids 1 to 3.
        Host.waitFor("start sku children") { OverseaSdk.getSkuChildList()?.map { it.skuDetails } == skus }
        assertEquals(listOf("1", "2", "3"), OverseaSdk.getSkuChildList()!!.map { it.gameProductId })
        // The full list holds four entries although only three products exist. Calling
        // getProductIdList with no argument returns that same list object.
        val all = OverseaSdk.getAllProductIdList()!!
        assertEquals(4, all.size)
        assertTrue(OverseaSdk.getProductIdList() === all)
        // Game ids 2, 2 and 9 give a single entry: the duplicate collapses and the unknown 9 is
        // dropped.
        assertEquals(listOf("ldxy_gem_300"), OverseaSdk.getProductIdList(listOf("2", "2", "9"))!!.map { it.google_product_id })

        val crashes = Host.requested("v1/log/crash").size
        // UNDISPATCHED starts the await on this thread at once, so it is already waiting before
        // the list is set and must be woken by the valid call.
        val ready = GlobalScope.async(start = CoroutineStart.UNDISPATCHED) { OverseaSdk.awaitSkuDetailsReady() }
        // Text that is not JSON must be ignored without a crash upload, as the count taken above
        // checks at the end.
        OverseaSdk.setProductIdList("not json")
        OverseaSdk.setProductIdList(ids("7" to "ldxy_gem_680").toString())
        Host.waitFor("sku details ready") { ready.isCompleted }
        // The new list replaces the old one: only game id 7 remains, mapped to the third product.
        assertEquals(listOf("7"), OverseaSdk.getAllProductIdList()!!.map { it.game_product_id })
        assertEquals(listOf("7" to skus[2]), OverseaSdk.getSkuChildList()!!.map { it.gameProductId to it.skuDetails })

        Host.waitFor("game page") { Host.lastPageCall(main).endsWith("game/index.html") }
        // Ids 11 and 13 both map to ldxy_gem_60. The setSmartList reply must list 13 and then 12,
        // one entry per product, while main.productIdList keeps all three.
        Host.pageCalls(main, "setProductIdList", ids("11" to "ldxy_gem_60", "12" to "ldxy_gem_300", "13" to "ldxy_gem_60").toString())
        Host.waitFor("setSmartList") { Host.lastPageCall(main).contains("setSmartList") }
        // Takes the text between (' and '), drops each backslash in front of a character (so \"
        // becomes "), and parses the result.
        val call = JSONObject(Host.lastPageCall(main).substringAfter("('").substringBeforeLast("')").replace(Regex("\\\\(.)"), "$1"))
        val list = JSONArray(call.getString("data"))
        assertEquals(listOf("13", "12"), (0 until list.length()).map { list.getJSONObject(it).getString("gameProductId") })
        assertEquals(listOf("11", "12", "13"), main.productIdList!!.map { it.game_product_id })
        assertEquals("a list that is not JSON is dropped", crashes, Host.requested("v1/log/crash").size)
    }

    private fun ids(vararg pairs: Pair<String, String>) = JSONArray(pairs.map {
        JSONObject().put("game_product_id", it.first).put("google_product_id", it.second)
    })

    /**
     * A new client reads the shared static store, so this lists purchases still owned by any
     * client.
     */
    private fun owned() = BillingClient.newBuilder(OverseaSdk.app).build().queryPurchases(BillingClient.SkuType.INAPP).purchasesList

    /**
     * A setProductIdList from the page must raise the retry dialog. The wait requires a new,
     * showing dialog so that an earlier one is never returned.
     */
    private fun retryDialog(main: MainActivity): AlertDialog {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        Host.pageCalls(main, "setProductIdList", ids("2" to "ldxy_gem_300").toString())
        Host.waitFor("retry dialog") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun payJson(productId: String) = JSONObject().put("gamePrice", "0.99").put("gamePriceCurrencyCode", "USD")
        .put("gameProductId", productId).put("gameOrderId", "o${System.nanoTime()}").put("roleName", "Hero")
        .put("server", "S1").put("productName", "gems").put("callbackUrl", "").put("extend", "").toString()

    /**
     * Real-clock time of the last pay; 0 lets the first pay go at once.
     */
    private var lastPay = 0L

    // DoubleClickUtils reads the real clock: each pay here comes over 1 s after the last one.
    private fun pay(page: WebAppInterface, productId: String) {
        // 1100 ms leaves 100 ms of margin over the 1 s guard.
        Host.waitFor("1 s since the last pay") { System.currentTimeMillis() - lastPay > 1100 }
        page.pay(payJson(productId))
        lastPay = System.currentTimeMillis()
    }

    private fun login() {
        val name = "buyer${System.nanoTime()}"
        Host.serverCall<RegiestBackBean> { HttpManager.userRegiest(name, "pw123456", "pw123456", it) }
        Host.serverCall<LoginResult> { HttpManager.userLogin(name, "pw123456", it) }
    }
}
