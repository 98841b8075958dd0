/*
 * Supplies a fresh Gson instance on each call, wherever a () -> Gson is expected.
 */
package com.dalnotor.oversea.ldxy.offical

import com.google.gson.Gson

object GsonProvider : () -> Gson {
    override fun invoke(): Gson {
        return Gson()
    }
}
