/*
 * Email check: null or blank text fails; otherwise the whole text must match EMAIL.
 */
package com.dalnotor.overseasdk.utils

object RegexUtils {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    fun isEmail(input: CharSequence?): Boolean {
        if (input.isNullOrBlank()) return false
        return EMAIL.matches(input)
    }
}
