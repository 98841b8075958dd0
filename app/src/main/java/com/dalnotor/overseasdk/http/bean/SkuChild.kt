package com.dalnotor.overseasdk.http.bean

import com.android.billingclient.api.SkuDetails

/**
 * A Play sku detail paired with the game's own product id (null when no configured id matches).
 */
data class SkuChild(val gameProductId: String?, val skuDetails: SkuDetails)
