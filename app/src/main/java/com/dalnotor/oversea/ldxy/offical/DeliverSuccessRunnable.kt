/*
 * A singleton Runnable whose run method does nothing when executed.
 */
package com.dalnotor.oversea.ldxy.offical

internal object DeliverSuccessRunnable:java.lang.Runnable {
    override fun run() {

    }

}
