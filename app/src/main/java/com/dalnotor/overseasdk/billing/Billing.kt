/*
 * Suspending wrappers around the callback-based BillingClient. One waits until the client is
 * connected. The other runs a consume request and returns its result together with the purchase
 * token.
 */
package com.dalnotor.overseasdk.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.dalnotor.overseasdk.utils.Logs
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun BillingClient.awaitConnected() = suspendCancellableCoroutine<Unit> { cont ->
    if (isReady) {
        cont.resume(Unit)
        return@suspendCancellableCoroutine
    }

    startConnection(object : BillingClientStateListener {
        // Resumes with Unit for any setup result, including failures, so callers must check the
        // client's state or response codes themselves.
        override fun onBillingSetupFinished(result: BillingResult) = cont.resume(Unit)

        // Reconnects by passing this same listener back to startConnection.
        override fun onBillingServiceDisconnected() {
            //let's again start the connection
            startConnection(this)
        }
    })

    cont.invokeOnCancellation {
        Logs.e("billingClient connecting canceled: $it")
    }
}

suspend fun BillingClient.awaitConsumeResult(consumeParams: ConsumeParams) = suspendCancellableCoroutine<Pair<BillingResult, String>> { cont ->
    cont.invokeOnCancellation { }
    consumeAsync(consumeParams, object : ConsumeResponseListener {
        override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
            // Returns the raw result and token as a pair; the response code is not checked here.
            cont.resume(Pair(result, purchaseToken))
        }
    })
}
