/*
 * Web client for the bridge web view that handles page load failures in two ways. The
 * request-based error callback removes the login button from the container. The legacy error
 * callback logs the failure, blanks the main web view and shows a sibling error layout whose retry
 * button reloads the failing URL.
 */
package com.dalnotor.oversea.ldxy.offical

import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient

class SettingsAndWhenFailWebViewClient(private val settingsView: BridgeWebView, private val webView: BridgeWebView, val view:BridgeWebView, private val activity: MainActivity):BridgeWebViewClient(view) {
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)

        // On API 23 and later this callback also fires for subresource failures, so any failing
        // resource removes the login button.
        activity.findViewById<FrameLayout>(R.id.webview_container).removeView(activity.findViewById<Button>(R.id.bt_login))
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)

        Log.e("webViewError","errorCode:$errorCode description:$description failingUrl:$failingUrl")
        // webView may differ from the view that failed, so this blanks the main page even when
        // another bridge view reports the error.
        webView?.loadUrl("about:blank")
        // The error layout is found through the failing view's parent, so it must be a sibling
        // within that parent.
        val errorLayout =  (view?.parent as View?)?.findViewById<View>(R.id.errorLayout)
        val retry = errorLayout?.findViewById<View>(R.id.retry)
        errorLayout?.visibility = View.VISIBLE
        // If no errorLayout was found, the non-null assertion throws here; the retry listener gets
        // the failing view, URL and layout to hide again.
        retry?.setOnClickListener(RetryClickListener(view,failingUrl,errorLayout!!))
    }
}
