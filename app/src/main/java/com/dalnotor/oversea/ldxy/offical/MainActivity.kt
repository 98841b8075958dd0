/*
 * Hosts the H5 game in a BridgeWebView and joins it to the Oversea SDK in both directions.
 * onCreate first initialises the SDK with the game id, then sets listeners that forward login,
 * logout, payment and share outcomes to page handlers, then registers the native handlers the page
 * can call and the window.Android interface. Only after that is the game URL requested from the
 * server, and the page is loaded from that request's success callback. The billing helpers and
 * onActivityResult feed Play Billing and Facebook results back into the SDK, and token keeps the
 * last login token.
 */
package com.dalnotor.oversea.ldxy.offical

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dalnotor.oversea.ldxy.offical.channel.ChannelUtil
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.http.bean.H5Bean
import com.dalnotor.overseasdk.http.bean.LoginResult
import com.dalnotor.overseasdk.http.bean.ProductIdBean
import com.dalnotor.overseasdk.http.bean.SkuChild
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.http.callback.OverseaPayListener
import com.dalnotor.overseasdk.http.callback.OverseaUserListener
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.share.FacebookShareResult
import com.dalnotor.overseasdk.share.OverseaShareListener
import com.dalnotor.overseasdk.share.ShareType
import com.dalnotor.overseasdk.utils.Logs
import com.facebook.AccessToken
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    val LOG_TAG = "MainActivity"
    lateinit var webView: BridgeWebView
    /**
     * Last login token from the SDK; null before any login and after a success that carries no
     * data.
     */
    var token: String? = null
    var productIdList: MutableList<ProductIdBean>? = null
    var skuDetailsList: MutableList<SkuDetails>? = null
    var skuChildList: MutableList<SkuChild>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        webView = findViewById(R.id.webview)
        OverseaSdk.sdkInitialize(application, getString(R.string.game_id))
        OverseaSdk.onCreate(this)
        OverseaSdk.setUserListener(object : OverseaUserListener {
            override fun loginSuccess(data: LoginResult.DataBean?) {
                token = data?.token
                // The whole DataBean goes to the page as Gson JSON; a null data is sent as the
                // text null.
                webView.callHandler("loginSuccess", Gson().toJson(data)) {}
            }

            override fun loginFail(msg: String?) {
                webView.callHandler("loginFail", msg) {}
            }

            override fun logout() {
                webView.callHandler("logout", "") {}
            }
        })
        OverseaSdk.setPayListener(object : OverseaPayListener {
            override fun paySuccess() {
                webView.callHandler("paySuccess", "") {}
            }
        })
        OverseaSdk.setShareListener(object : OverseaShareListener {
            // The page sees only the word success, the word cancel or the raw error message; the
            // share type and the result object are not passed on.
            override fun shareSuccess(type: ShareType, result: FacebookShareResult) {
                webView.callHandler("shareResult", "success") {}
            }

            override fun shareCancel() {
                webView.callHandler("shareResult", "cancel") {}
            }

            override fun shareError(error: String?) {
                webView.callHandler("shareResult", error) {}
            }
        })

        webView.webViewClient = SettingsAndWhenFailWebViewClient(webView, webView, webView, this)
        // The page reaches WebAppInterface as window.Android, beside the bridge handlers
        // registered below.
        webView.addJavascriptInterface(WebAppInterface(this), "Android")
        webView.registerHandler("facebookLogin", FacebookLoginHandler(this))
        webView.registerHandler("showGuestAccount", InteractWithWebViewHandler(this))
        webView.registerHandler("logout", LogOutHandler)
        // The page sends a JSON array of game and Google product id pairs; it is parsed here on
        // the calling thread, and the follow-up queries run on Dispatchers.IO.
        webView.registerHandler("setProductIdList") { data, _ ->
            val list: MutableList<ProductIdBean> = Gson().fromJson(data, ProductIdListTypeToken().type)
            GlobalScope.launch(Dispatchers.IO, block = QuerySkuDetailsAndQueryPurchaseTask(this, list))
        }
        findViewById<Button>(R.id.bt_login).setOnClickListener { OverseaSdk.login(this) }

        // Only logs once awaitWebviewLoaing returns; nothing else waits on it.
        MainScope().launch {
            awaitWebviewLoaing()
            Logs.e("webview loaded")
        }
        // Nothing is loaded until this request succeeds; on failure debuggable builds show
        // message:code, e.g. timeout:-1, and the view stays blank.
        HttpManager.getH5Url(object : JsonCallBack<H5Bean>() {
            override fun onCallBackSuccess(t: H5Bean) {
                webView.loadUrl(t.data.url)
            }

            override fun onCallBackError(msg: String?, code: Int) {
                showToastIfDebug(this@MainActivity, "$msg:$code")
            }
        })
    }

    fun querySkuDetailsAsync(skus: List<String?>) {
        // INAPP limits the query to one-time products; the reply goes to SkuDetailsResponseHandler
        // with this activity.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skus)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        OverseaSdk.billingClient.querySkuDetailsAsync(params, SkuDetailsResponseHandler(this))
    }

    fun queryPurchases() {
        OverseaSdk.queryPurchases()
    }

    fun notifyJsFacebookLogin(webView: BridgeWebView, accessToken: AccessToken) {
        // The page gets a string like {"token":"…","userId":"…"} under the facebookLoginResult
        // handler.
        val json = JSONObject().put("token", accessToken.token).put("userId", accessToken.userId).toString()
        webView.callHandler("facebookLoginResult", json, NotifyJsFacebookLoginCallBack)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to both, Facebook's callback manager first, whatever the request code.
        ChannelUtil.fbCallbackManager.onActivityResult(requestCode, resultCode, data)
        OverseaSdk.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        OverseaSdk.onResume()
    }
}
