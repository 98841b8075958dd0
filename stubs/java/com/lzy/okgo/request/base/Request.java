// Stand-in for OkGo 3's base Request: a fluent request description whose execute() runs it on OkHttp and reports
// to an AbsCallback on the main thread (onStart, then onSuccess / onCacheSuccess / onError, then onFinish).
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cache.CacheStore;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    /** Requests whose execute() was called but whose OkHttp call is not enqueued yet. */
    private static final List<Request<?, ?>> NOT_STARTED = new ArrayList<>();

    protected final String url;
    private final String method;
    private Object requestTag;
    private final LinkedHashMap<String, String> ownHeaders = new LinkedHashMap<>();
    private final HttpParams params = new HttpParams();
    private int retryCount = -1;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = Long.MAX_VALUE;
    private boolean canceled;

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public R tag(Object tag) {
        requestTag = tag;
        return (R) this;
    }

    public Object getTag() {
        return requestTag;
    }

    public R headers(String key, String value) {
        ownHeaders.put(key, value);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, long value) {
        params.put(key, String.valueOf(value));
        return (R) this;
    }

    public R params(HttpParams httpParams) {
        params.putAll(httpParams);
        return (R) this;
    }

    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    /** The method (GET or POST) with the URL and the params to send. */
    protected abstract okhttp3.Request.Builder newRequestBuilder();

    /** The params that are sent: a param whose value is null is left out (HttpManager.createOrder signs only non-null values). */
    protected Map<String, String> sentParams() {
        Map<String, String> sent = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                sent.put(e.getKey(), e.getValue());
            }
        }
        return sent;
    }

    /** Marks not-yet-enqueued requests with this tag; they end with onError instead of going to the network. */
    public static void cancelNotStarted(Object tag) {
        synchronized (NOT_STARTED) {
            for (Request<?, ?> r : NOT_STARTED) {
                if (tag.equals(r.requestTag)) {
                    r.canceled = true;
                }
            }
        }
    }

    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        synchronized (NOT_STARTED) {
            NOT_STARTED.add(this);
        }
        main.post(() -> start(callback, main));
    }

    private void start(final AbsCallback<T> callback, final Handler main) {
        callback.onStart(this);
        boolean canceledBeforeStart;
        synchronized (NOT_STARTED) {
            NOT_STARTED.remove(this);
            canceledBeforeStart = canceled;
        }
        if (canceledBeforeStart) {
            callback.onError(Response.<T>error(false, null, new IOException("Canceled")));
            callback.onFinish();
            return;
        }
        OkGo okGo = OkGo.getInstance();
        okhttp3.Request.Builder builder = newRequestBuilder();
        // Common headers first; the request's own header of the same name replaces it. Null values are not sent.
        for (Map.Entry<String, String> e : okGo.getCommonHeaders().entrySet()) {
            if (e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : ownHeaders.entrySet()) {
            if (e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        okhttp3.Request request = builder.tag(requestTag).build();
        final int retries = retryCount >= 0 ? retryCount : okGo.getRetryCount();
        okGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int left = retries;

            @Override
            public void onFailure(Call call, IOException e) {
                // Every IOException is retried here while retries remain, including one thrown
                // while reading the body; OkGo's cache policies retry only a
                // SocketTimeoutException.
                if (left > 0 && !call.isCanceled()) {
                    left--;
                    call.clone().enqueue(this);
                    return;
                }
                fail(callback, main, call.request(), null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                // Every status code, 404 and 5xx included, goes on to convertResponse here; OkGo
                // reports 404 and codes of 500 and up through onError without converting the body.
                ResponseBody rawBody = raw.body();
                String text;
                try {
                    // The body is read whole as text, and convertResponse gets a response rebuilt
                    // from that text; OkGo gives convertResponse the network response unread.
                    text = rawBody.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final okhttp3.Response response = raw.newBuilder().body(ResponseBody.create(rawBody.contentType(), text)).build();
                final T body;
                try {
                    body = callback.convertResponse(response);
                } catch (Throwable t) {
                    fail(callback, main, call.request(), response, t);
                    return;
                }
                // Only REQUEST_FAILED_READ_CACHE uses the cache in this stub, and it stores the
                // raw text rather than the converted body; OkGo's other cache modes, such as
                // FIRST_CACHE_THEN_REQUEST and IF_NONE_CACHE_REQUEST, act like NO_CACHE here.
                if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE) {
                    CacheStore.put(cacheKey(), text);
                }
                main.post(() -> {
                    callback.onSuccess(Response.success(false, body, response));
                    callback.onFinish();
                });
            }
        });
    }

    /** With REQUEST_FAILED_READ_CACHE, any failure (network or conversion) first tries a fresh enough cached body. */
    private void fail(final AbsCallback<T> callback, Handler main, okhttp3.Request request,
                      final okhttp3.Response raw, final Throwable error) {
        if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE) {
            String cached = CacheStore.get(cacheKey(), cacheTime);
            if (cached != null) {
                final okhttp3.Response cachedResponse = new okhttp3.Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .code(200)
                        .message("OK")
                        .body(ResponseBody.create(null, cached))
                        .build();
                try {
                    final T body = callback.convertResponse(cachedResponse);
                    main.post(() -> {
                        callback.onCacheSuccess(Response.success(true, body, cachedResponse));
                        callback.onFinish();
                    });
                    return;
                } catch (Throwable ignored) {
                    // An unusable cached body ends in onError with the network error below.
                }
            }
        }
        main.post(() -> {
            callback.onError(Response.error(false, raw, error));
            callback.onFinish();
        });
    }

    private String cacheKey() {
        return method + " " + url + " " + params.entrySet();
    }
}
