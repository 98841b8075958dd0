/*
 * Click listener that reloads the failed URL and hides the error view.
 */
package com.dalnotor.oversea.ldxy.offical

import android.view.View
import android.webkit.WebView

class RetryClickListener(private val webView: WebView?, private val failingUrl: String?,private val errorView: View) :View.OnClickListener{

    override fun onClick(view: View?) {
        // With a null webView nothing loads, yet the error view is still hidden.
        webView?.loadUrl(failingUrl)
        errorView.visibility = View.GONE
    }
}
