/*
 * Account name and password, both null until set.
 */
package com.dalnotor.oversea.ldxy.offical.data

class RegisterResult {
    var username: String? = null
    var password: String? = null
}
