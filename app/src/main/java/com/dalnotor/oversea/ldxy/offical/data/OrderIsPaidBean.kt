/*
 * is_pay matches its JSON key, so Gson's default naming fills it.
 */
package com.dalnotor.oversea.ldxy.offical.data

class OrderIsPaidBean {
    class DataBean {
        var is_pay: String? = null
    }
}
