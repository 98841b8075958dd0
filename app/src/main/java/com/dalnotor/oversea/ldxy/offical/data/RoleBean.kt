/*
 * Role name and server, empty strings until set.
 */
package com.dalnotor.oversea.ldxy.offical.data

class RoleBean {
    var name = ""
    var server = ""
}
