// Stand-in for JsBridge's BridgeWebView: a WebView that exchanges JSON messages with the page's
// WebViewJavascriptBridge. Native -> page goes through loadUrl("javascript:...") and must run on the main thread;
// page -> native arrives as "yy://message/<encodeURIComponent(JSON)>" navigations caught by BridgeWebViewClient.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private long nextCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Calls the page's handler; responseCallback (may be null) gets the page's answer. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject message = new JSONObject();
        put(message, "handlerName", handlerName);
        put(message, "data", data);
        if (responseCallback != null) {
            String callbackId = "native_cb_" + (++nextCallbackId);
            responseCallbacks.put(callbackId, responseCallback);
            put(message, "callbackId", callbackId);
        }
        // Sent at once, even before the page has loaded; JsBridge holds such messages as startup
        // messages and sends them when the page finishes loading.
        send(message);
    }

    /** Handles one decoded page message: an answer to callHandler, or a call to a registered handler. */
    void handleMessage(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        if (message.has("responseId")) {
            CallBackFunction callback = responseCallbacks.remove(message.getString("responseId"));
            if (callback != null) {
                callback.onCallBack(optString(message, "responseData"));
            }
            return;
        }
        BridgeHandler handler = handlers.get(optString(message, "handlerName"));
        // A message with an empty or missing handler name finds only a handler registered under
        // that key here; JsBridge sends such a message to its default handler instead.
        if (handler == null) {
            return;
        }
        final String callbackId = optString(message, "callbackId");
        CallBackFunction function = data -> {
            if (callbackId != null) {
                JSONObject response = new JSONObject();
                put(response, "responseId", callbackId);
                put(response, "responseData", data);
                send(response);
            }
        };
        handler.handler(optString(message, "data"), function);
    }

    private void send(JSONObject message) {
        String js = message.toString()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('" + js + "');");
    }

    private static String optString(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
