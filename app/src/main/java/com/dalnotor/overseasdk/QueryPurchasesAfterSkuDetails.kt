/*
 * A top-level helper that only re-queries Play purchases through OverseaSdk.
 */
package com.dalnotor.overseasdk

fun queryPurchasesAfterSkuDetails() {
    OverseaSdk.queryPurchases()
}
