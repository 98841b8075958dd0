/*
 * Suspends the calling coroutine until the activity's web view first reports a load progress of
 * 100, by installing a WebChromeClient that resumes the coroutine from its progress callback. The
 * client stays installed after resuming, so it keeps switching the loading view and logging
 * progress on every later page load.
 */
package com.dalnotor.oversea.ldxy.offical

import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import com.dalnotor.overseasdk.utils.Logs
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun MainActivity.awaitWebviewLoaing() {
                suspendCancellableCoroutine<Unit> { continuation ->
                    val complete: AtomicBoolean = AtomicBoolean(false)
                    webView.webChromeClient = object : WebChromeClient() {

                        override fun onProgressChanged(view: WebView?, newProgress: Int) {
                            super.onProgressChanged(view, newProgress)
                            Logs.e("progress:$newProgress")
                            // Runs on every progress report, before the resume check, so the
                            // loading view follows each later load too.
                            findViewById<RelativeLayout>(R.id.view_loading).visibility = (newProgress != 100).toVisiBility()
                            //没有首次加载完成过，且加载进度等于100，代表页面刚加载完成，恢复程序调用
                            if (newProgress >= 100 && complete.compareAndSet(false, true)) {
                                continuation.resume(Unit) //Resume and return here
                            }
                        }

                        // Only logs the alert text, then leaves the alert to the default
                        // WebChromeClient handling.
                        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                            Logs.e("fuckmessage$message")
                            return super.onJsAlert(view, url, message, result)
                        }
                    }
                }
            }
