/*
 * Resumes a suspended coroutine when sku details become ready, turning the SDK callback into a
 * one-shot await.
 */
package com.dalnotor.overseasdk

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class AwaitSkuReadyListener(
    private val resumed: AtomicBoolean,
    private val cont: CancellableContinuation<Unit>
) : OverseaSdk.SkuReadyListener {

    override fun onSkuDetailsReady() {
        // 只恢复一次协程
        if (resumed.compareAndSet(false, true)) {
            cont.resume(Unit)
        }
    }
}
