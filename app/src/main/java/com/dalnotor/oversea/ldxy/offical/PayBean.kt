/*
 * Every field defaults to an empty string, so a key missing from the page's JSON reads as ""
 * rather than null.
 */
package com.dalnotor.oversea.ldxy.offical

/**
 * Payment request sent by the page to WebAppInterface.pay, parsed with Gson.
 */
class PayBean {
    var gamePrice = ""
    var gamePriceCurrencyCode = ""
    var gameProductId = ""
    var gameOrderId = ""
    var roleName = ""
    var server = ""
    var productName = ""
    var callbackUrl = ""
    var extend = ""
}
