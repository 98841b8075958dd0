// Stand-in for OkGo 3's model Response: the converted body (or the error) handed to the callback.
package com.lzy.okgo.model;

import okhttp3.Headers;

public final class Response<T> {
    private final T body;
    private final Throwable exception;
    private final boolean fromCache;
    private final okhttp3.Response rawResponse;

    private Response(T body, Throwable exception, boolean fromCache, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.fromCache = fromCache;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(boolean isFromCache, T body, okhttp3.Response rawResponse) {
        return new Response<>(body, null, isFromCache, rawResponse);
    }

    /** rawResponse is null when no HTTP response arrived. */
    public static <T> Response<T> error(boolean isFromCache, okhttp3.Response rawResponse, Throwable exception) {
        return new Response<>(null, exception, isFromCache, rawResponse);
    }

    public T body() {
        return body;
    }

    /** The HTTP response's headers, or null when there was no response. */
    public Headers headers() {
        return rawResponse == null ? null : rawResponse.headers();
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
