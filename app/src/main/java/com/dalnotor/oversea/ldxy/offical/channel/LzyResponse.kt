/*
 * data holds a T only when Gson is given the full parameterised type, as JsonCallback does.
 */
package com.dalnotor.oversea.ldxy.offical.channel

/**
 * Server reply envelope, parsed with Gson.
 */
class LzyResponse<T> {
    var code = 0
    var message: String? = null
    var data: T? = null
}
