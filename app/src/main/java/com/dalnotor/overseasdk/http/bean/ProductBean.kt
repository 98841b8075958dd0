package com.dalnotor.overseasdk.http.bean

/**
 * One pay order as kept in the local order table (see pay.db.OrderUtils).
 */
data class ProductBean(
    var gameProductId: String?,
    var sku: String?,
    var orderId: String?,
    var price: String?,
    var priceCurrencyCode: String?,
    var isConsumed: Boolean
)
