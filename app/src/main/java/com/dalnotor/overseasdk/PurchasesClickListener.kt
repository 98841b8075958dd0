/*
 * When a dialog button is pressed, consumes each purchase in the given query result whose state is
 * PURCHASED. Pending purchases are skipped.
 */
package com.dalnotor.overseasdk

import android.content.DialogInterface

import com.android.billingclient.api.Purchase

class PurchasesClickListener(private val result: Purchase.PurchasesResult) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        result.purchasesList.forEach {
            // 已购买商品，开始消耗购买商品，如果是消耗型商品，要先消耗商品，以便用户能再次购买商品。
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                OverseaSdk.handleConsumablePurchaseAsync(it)
            }
        }
    }
}
