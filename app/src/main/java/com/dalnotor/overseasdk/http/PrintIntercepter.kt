/*
 * The chain proceeds first, so only requests that got a response are logged; a failing call throws
 * before logging. peekBody with Long.MAX_VALUE copies the whole body.
 */
package com.dalnotor.overseasdk.http

import com.dalnotor.overseasdk.utils.Logs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request URL with its response body; the body is peeked, so it stays readable.
 */
class PrintIntercepter : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        Logs.e("${request.url()} -> ${response.peekBody(Long.MAX_VALUE).string()}")
        return response
    }
}
