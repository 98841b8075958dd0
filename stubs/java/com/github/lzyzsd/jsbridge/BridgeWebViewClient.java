// Stand-in for JsBridge's BridgeWebViewClient: hands "yy://message/..." navigations to its BridgeWebView.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Injects no bridge script; JsBridge's client loads WebViewJavascriptBridge.js into each page when
 * it finishes loading.
 */
public class BridgeWebViewClient extends WebViewClient {
    private static final String MESSAGE_PREFIX = "yy://message/";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(MESSAGE_PREFIX)) {
            return false;
        }
        try {
            webView.handleMessage(URLDecoder.decode(url.substring(MESSAGE_PREFIX.length()), "UTF-8"));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A malformed message is dropped.
        }
        return true;
    }
}
