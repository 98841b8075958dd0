/*
 * A singleton function taking an Application, whose invoke does nothing.
 */
package com.dalnotor.oversea.ldxy.offical

import android.app.Application

object LoginFailCallback:(Application) -> Unit{
    override fun invoke(application: Application) {
    }
}
