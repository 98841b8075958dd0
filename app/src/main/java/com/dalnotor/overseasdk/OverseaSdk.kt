/*
 * Connects a host game to this SDK's login, HTTP, AppsFlyer tracking, Facebook sharing and Google
 * Play Billing through one singleton. Call sdkInitialize first, because many paths read app. Call
 * onCreate next, for each activity: it creates the billing client, the Facebook callback manager
 * and the share dialog, and these lateinit fields throw if used earlier. A payment works only
 * after the product list and sku details are loaded, through queryProductIdsFromServer or
 * setProductIdList. pay then maps a game product id to a Google sku, creates a server order, and
 * startPay launches the billing flow. The last activity is kept weakly in weakActivity, so
 * dialogs, billing calls and callbacks may receive null.
 */
package com.dalnotor.overseasdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.gson.Gson
import com.dalnotor.overseasdk.activity.WebViewActivity
import com.dalnotor.overseasdk.billing.awaitConnected
import com.dalnotor.overseasdk.floatingball.FloatPopup
import com.dalnotor.overseasdk.floatingball.Util
import com.dalnotor.overseasdk.http.PrintIntercepter
import com.dalnotor.overseasdk.http.bean.ProductBean
import com.dalnotor.overseasdk.http.bean.ProductIdBean
import com.dalnotor.overseasdk.http.bean.ProductIdListBean
import com.dalnotor.overseasdk.http.bean.SkuChild
import com.dalnotor.overseasdk.http.callback.OverseaPayListener
import com.dalnotor.overseasdk.http.callback.OverseaUserListener
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.pay.db.OrderUtils
import com.dalnotor.overseasdk.share.OverseaShareListener
import com.dalnotor.overseasdk.sp.SharedPreferencesUtils
import com.dalnotor.overseasdk.utils.AFGameUpDatedTo
import com.dalnotor.overseasdk.utils.activate
import com.dalnotor.overseasdk.utils.readIniValue
import com.dalnotor.overseasdk.utils.showToast
import com.dalnotor.overseasdk.utils.CommonUtils
import com.dalnotor.overseasdk.utils.DeviceUtils
import com.dalnotor.overseasdk.utils.DoubleClickUtils
import com.dalnotor.overseasdk.utils.Logs
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.DBCookieStore
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.HttpHeaders

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.OkHttpClient

import org.json.JSONObject

/**
 * The object holds the Application and a WebView in static fields, while it holds the current
 * activity only through a WeakReference.
 */
@SuppressLint("StaticFieldLeak")
object OverseaSdk {

    /**
     * Assigned in sdkInitialize; getInfo, the error toast in pay and the AppsFlyer events throw
     * UninitializedPropertyAccessException if they read it before then.
     */
    lateinit var app: Application
    private var overseaPayListener: OverseaPayListener? = null
    private var overseaUserListener: OverseaUserListener? = null
    internal var overseaShareListener: OverseaShareListener? = null
    /**
     * onCreate and pay replace this reference; readers call get() and pass the result on even when
     * it is null.
     */
    private var weakActivity: WeakReference<Activity>? = null
    /**
     * Created in onCreate; calling onActivityResult before onCreate throws because this field is
     * still uninitialized.
     */
    private lateinit var facebookShareCm: CallbackManager
    private lateinit var facebookShareDialog: ShareDialog

    /**
     * Reset to false by releaseFloatPop and logout; onResume shows the floating popup only while
     * this is true.
     */
    @Volatile
    var isLogin = false
    /**
     * Rebuilt on every onCreate; querySkuDetailsAsync, startPay, queryPurchases and
     * setProductIdList all require that onCreate ran first.
     */
    internal lateinit var billingClient: BillingClient
    @Volatile
    internal var productIdList: List<ProductIdBean>? = null
    internal var skuChildList: List<SkuChild>? = null
    /**
     * pay matches ProductIdBean.google_product_id against the sku of each entry here.
     */
    internal var skuDetailsList: List<SkuDetails>? = null
    var previousExist = false

    /**
     * PreferencesProvider is the lazy initializer; it runs on first access, and the default lazy
     * mode makes that first access synchronized.
     */
    val preferences by lazy(PreferencesProvider)

    /**
     * Sets app before anything else reads it; the crash handler is installed last, so an exception
     * thrown during the earlier setup is not routed through it.
     */
    fun sdkInitialize(application: Application, gameId: String) {
        app = application
        preferences.setGameId(gameId)
        initOkGoConfig(application)
        FacebookSdk.setApplicationId(
            application.resources.getString(
                R.string.facebook_app_id
            )
        )
        initAppsFlyerConfig(application)
        CrashHandler.getInstance().init(OverseaSdk.app)
    }

    private fun initAppsFlyerConfig(application: Application) {
        val appsFlyerDevKey = readIniValue(application, "afconf.ini", "AF_DEV_KEY")
        val instance = AppsFlyerLib.getInstance()
        val appUserId = AppsFlyerProperties.getInstance().getString("AppUserId")
        // An AppUserId already present in the AppsFlyer properties is kept; only when none exists
        // is the device's unique id used as the customer user id.
        if (appUserId.isNullOrEmpty()) {
            instance.setCustomerUserId(DeviceUtils.getUniqueId(application))
        }
        AppsFlyerLib.getInstance().setCollectIMEI(false)
        instance.init(appsFlyerDevKey, ConversionDataListener(), application)
        instance.startTracking(application)
    }

    /**
     * Builds the shared OkHttp client and registers it with OkGo, so every HttpManager request
     * gets these interceptors, timeouts and common headers.
     */
    private fun initOkGoConfig(application: Application) {
        //初始化OkGo
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor("HttpManagerOkGo")
        //log日志内打印json
        builder.addInterceptor(PrintIntercepter())
        builder.cookieJar(CookieJarImpl(DBCookieStore(application)))
        //log打印级别和颜色级别
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
        loggingInterceptor.setColorLevel(Level.INFO)
        builder.addInterceptor(loggingInterceptor)
        // Read, write and connect timeouts are each 20000 ms, that is 20 seconds.
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(20000L, TimeUnit.MILLISECONDS)
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS)

        val urlHeader = HttpHeaders("Accept", "application/json")
        // The Info header carries the device info JSON after CommonUtils.toUnicode, the same value
        // that getInfo returns.
        val infoHeader = HttpHeaders(
                "Info",
                CommonUtils.toUnicode(DeviceUtils.getDeviceInfoJson(application), "UTF-8")
        )
        val authHeader = HttpHeaders("Authorization", "")
        // setRetryCount(0) makes a failed request fail at once instead of being retried by OkGo.
        OkGo.getInstance().init(application)
            .setOkHttpClient(builder.build())
            .addCommonHeaders(urlHeader)
            .addCommonHeaders(infoHeader)
            .addCommonHeaders(authHeader)
            .setRetryCount(0)
    }

    /**
     * Recomputes the device info string on each call and needs sdkInitialize to have set app.
     */
    @JvmStatic
    fun getInfo(): String =
            CommonUtils.toUnicode(DeviceUtils.getDeviceInfoJson(app), "UTF-8")


    /**
     * Records whether Util already held a context from an earlier activity, swaps in the new
     * activity, and recreates the floating popup only in that case. It also clears isLogin, so
     * onResume hides nothing new until login sets the flag again.
     */
    fun releaseFloatPop(activity: Activity) {
        isLogin = false
        previousExist = Util.getContext() != null
        Logs.e("floatpop.activity exist=$previousExist when launch")
        Util.releaseActivity()
        Util.setContext(activity)
        if (previousExist) {
            FloatPopup.reCreate()
        }
    }

    fun onCreate(activity: Activity) {
        releaseFloatPop(activity)
        activate()
        Util.setContext(activity)
        weakActivity = WeakReference(activity)
        facebookShareCm = CallbackManager.Factory.create()
        // weakActivity was set on the line above, so the dialog is bound to the activity passed
        // in.
        facebookShareDialog = ShareDialog(weakActivity?.get()).apply {
            registerCallback(facebookShareCm, FacebookShareCallback())
        }

        // Each call builds a new BillingClient that replaces the previous one, whose connection is ended.
        if (::billingClient.isInitialized) billingClient.endConnection()
        // Play Billing requires enablePendingPurchases before build; purchase results from
        // launchBillingFlow are delivered to PurchaseUpdateListener.
        billingClient =
                BillingClient.newBuilder(activity).setListener(PurchaseUpdateListener)
                        .enablePendingPurchases()
                        .build()
        // A freshly built client is not ready yet, so this call always starts a new connection
        // here.
        connectToPlayBillingService()
        checkUpdate(activity)
    }

    fun onResume() {
        if (isLogin) {
            FloatPopup.getInstance()?.show()
        }
    }

    fun gameUpdatedTo(fixedVersion: String?, optionalInfo: String?) {
        AFGameUpDatedTo(fixedVersion, optionalInfo)
    }

    private fun checkUpdate(activity: Activity) {
        HttpManager.checkUpdate(UpdateCallback(activity))
    }

    fun toActivity(context: Context, dstPackageName: String) {
        val uri =
                Uri.parse("https://play.google.com/store/apps/details?id=${dstPackageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.android.vending")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.showToast(context.getString(R.string.com_dalnotor_overseasdk_cannot_find_play_store))
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookShareCm.onActivityResult(requestCode, resultCode, data)
    }

    fun login(context: Context) {
        OverseaActivity.login(context)
    }

    /**
     * Clears the local login flag first, then tells the server, signs out of Facebook only when a
     * current token exists and is not expired, and notifies the user listener last.
     */
    fun logout() {
        isLogin = false
        FloatPopup.getInstance()?.release()
        HttpManager.logout(HttpManager.DEFAULT_JSON_CALLBACK)
        FloatPopup.getInstance()?.release()
        val accessToken = AccessToken.getCurrentAccessToken()
        val isFbSignIn = accessToken != null && !accessToken.isExpired
        if (isFbSignIn) {
            LoginManager.getInstance().logOut()
        }
        overseaUserListener?.logout()
    }

    /**
     * Opens the bind flow only when no email is stored; otherwise it shows a toast whose text
     * resource is looked up by name.
     */
    fun bindEmail(context: Context) {
        val userEmail = preferences.getUserEmail()
        if (userEmail.isNullOrEmpty()) {
            OverseaActivity.bindEmail(context)
        } else {
            val string = context.resources
                .getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_already_bind_email"))
            context.showToast(string)
        }
    }

    fun setUserListener(userListener: OverseaUserListener?) {
        overseaUserListener = userListener
    }

    internal fun getUserListener() = overseaUserListener

    fun setPayListener(payListener: OverseaPayListener?) {
        overseaPayListener = payListener
    }

    internal fun getPayListener() = overseaPayListener

    fun setShareListener(shareListener: OverseaShareListener) {
        overseaShareListener = shareListener
    }


    fun uploadDeviceInfo() {
        HttpManager.uploadInfo(HttpManager.DEFAULT_JSON_CALLBACK)
    }

    fun uploadGamePlayerInfo(roleName: String, server: String) {
        HttpManager.uploadGamePlayerInfo(roleName, server, HttpManager.DEFAULT_JSON_CALLBACK)
    }

    fun uploadGamePlayerLevelUp(roleName: String, server: String, level: String) {
        // The check is on the text: "1", "10", "20" and "150" are reported, while "5" and "11" are
        // skipped, both for the server call and for the AppsFlyer LEVEL_ACHIEVED event.
        if (level.endsWith("0") || level == "1") {
            HttpManager.uploadGamePlayerLevelUp(roleName, server, level, HttpManager.DEFAULT_JSON_CALLBACK)
            val eventValues: MutableMap<String, Any> = HashMap()
            eventValues[AFInAppEventParameterName.LEVEL] = level
            AppsFlyerLib.getInstance()
                .trackEvent(app, AFInAppEventType.LEVEL_ACHIEVED, eventValues)
        }
    }

    /**
     * The share dialog appears only when ShareDialog.canShow allows link content, but the
     * AppsFlyer share event below is tracked either way.
     */
    fun shareToFacebook(activity: Activity) {
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {

            val fbUrl = readIniValue(activity, "social.ini", "FACEBOOK")
            val uri = Uri.parse(fbUrl)
            val shareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(uri)
                .build()
            facebookShareDialog.show(shareLinkContent)
        }
        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues["af_description"] = "app share"
        eventValues["platform"] = "Facebook"
        AppsFlyerLib.getInstance().trackEvent(app, AFInAppEventType.SHARE, eventValues)
    }

    @JvmStatic
    fun gotoUrl(activity: Activity, url: String) {
        // Any URL that contains the lowercase text "facebook" anywhere opens in WebViewActivity;
        // every other URL goes to an ACTION_VIEW intent.
        if (!url.contains("facebook")) {
            activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
        } else {
            WebViewActivity.openUrl(activity, url)
        }
    }


    /**
     * Resolves the game product id to a ProductIdBean, then resolves its google_product_id to
     * SkuDetails, and only then creates the server order. If either lookup fails, or a list is
     * still null, an exception is thrown and caught here, so the user sees only a toast and no pay
     * listener is called.
     */
    fun pay(
        activity: Activity, gamePrice: String, gamePriceCurrencyCode: String, gameProductId: String, gameOrderId: String,
        roleName: String, server: String, productName: String, callbackUrl: String, extend: String
    ) {
        Logs.e(
            "gamePrice:$gamePrice," +
                    "\ngamePriceCurrencyCode:$gamePriceCurrencyCode," +
                    "\ngameProductId:$gameProductId," +
                    "\ngameOrderId:$gameOrderId," +
                    "\nrolename:$roleName," +
                    "\nserver:$server," +
                    "\nproductName:$productName," +
                    "\ncallbackUrl:$callbackUrl," +
                    "\nextend:$extend"
        )

        if (DoubleClickUtils.isDoubleClick()) return
        try {

            //判断商品ID
            val productIdBean = productIdList?.find { it.game_product_id == gameProductId }
            productIdBean?.let {
                //skuDetails
                val skuDetails = skuDetailsList?.find { it.sku == productIdBean.google_product_id }
                skuDetails?.let {
                    // createPayOrder and the later startPay read weakActivity, so it must point at
                    // this activity before the order is created.
                    weakActivity = WeakReference(activity)
                    createPayOrder(
                        gameOrderId, gameProductId, gamePrice, gamePriceCurrencyCode,
                        roleName, server, productName, callbackUrl, extend, skuDetails
                    )
                } ?: run {
                    throw Exception("skuDetails没有匹配到... (productIdBean:$it skuDetailsList:$skuDetailsList)")
                }
            } ?: run {
                throw Exception("game product ($gameProductId) id maybe invalid")
            }
        } catch (e: Exception) {
            app.showToast(e.toString())
            e.printStackTrace()
        }
    }

    fun getSkuChildList(): List<SkuChild>? {
        return skuChildList
    }

    /**
     * With null, this returns the whole cached list. Otherwise it keeps the cached order and
     * returns an empty list rather than null when nothing is cached. For example, asking for
     * ["b","a"] against [a,b,c] gives [a,b]; repeated or unknown ids add nothing.
     */
    fun getProductIdList(gameProductIdList: List<String>? = null): List<ProductIdBean>? {
        gameProductIdList ?: run {
            return productIdList
        }
        // Used only as a set; the value 1 just marks that an id was requested.
        val requestedIds: MutableMap<String, Int> = HashMap()
        val productList = java.util.ArrayList<ProductIdBean>()
        gameProductIdList.forEach {
            requestedIds[it] = 1
        }
        productIdList?.let {
            for (item in it) {
                if (requestedIds[item.game_product_id] != null) {
                    productList.add(item)
                }
            }
        }
        return productList
    }

    fun getAllProductIdList() = productIdList

    fun queryProductIdsFromServer() {
        Log.d("LOG_OVERSEA_SDK", "queryProductIdsFromServer")
        HttpManager.queryProductIds(ProductIdsCallback())

    }

    internal fun querySkuDetailsAndQueryPurchaseByIdList(productIdList: List<ProductIdListBean.DataBean>) {
        // Launched in GlobalScope on the IO dispatcher, so the work is tied to no activity
        // lifecycle and keeps running after an activity is destroyed.
        GlobalScope.launch(Dispatchers.IO, block = QuerySkuDetailsAndPurchaseById(productIdList))

    }

    /**
     * Defaults to in-app products; the results go to SkuDetailsResponseHandler, not back to the
     * caller.
     */
    internal fun querySkuDetailsAsync(skuList: List<String>, skuType: String = BillingClient.SkuType.INAPP) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()
        billingClient.querySkuDetailsAsync(params, SkuDetailsResponseHandler)
    }

    /**
     * A single slot: each set call replaces the previous listener.
     */
    private var skuDetailsReadyListener: SkuReadyListener? = null

    fun getSkuDetailsReadyListener() = skuDetailsReadyListener
    fun setSkuDetailsReadyListener(listener: SkuReadyListener?) {
        skuDetailsReadyListener = listener
    }

    /**
     * Suspends until the AwaitSkuReadyListener installed here resumes the continuation. If another
     * set call replaces that listener first, the coroutine waits until it is cancelled.
     */
    suspend fun awaitSkuDetailsReady() = suspendCancellableCoroutine<Unit> { cont ->
        setSkuDetailsReadyListener(AwaitSkuReadyListener(AtomicBoolean(false), cont))
    }

    interface SkuReadyListener {
        fun onSkuDetailsReady()
    }

    /**
     * gameProductId is not sent to createOrder; only PayOrderCallback receives it, together with
     * the possibly null activity and skuDetails.
     */
    private fun createPayOrder(
        gameOrderId: String,
        gameProductId: String,
        gamePrice: String,
        gamePriceCurrencyCode: String,
        roleName: String,
        server: String,
        productName: String,
        callbackUrl: String,
        extend: String,
        skuDetails: SkuDetails?
    ) {
        val activity = weakActivity?.get()
        HttpManager.createOrder(
            gameOrderId,
            gamePrice,
            gamePriceCurrencyCode,
            roleName,
            server,
            productName,
            callbackUrl,
            extend,
            skuDetails?.sku,
            PayOrderCallback(activity, skuDetails ,gameProductId)
        )
    }

    var gameWebView: WebView? = null
    var getIdMethodName: String? = null

    /**
     * One shared map that startPay overwrites at the start of each purchase, keyed by AppsFlyer
     * parameter names.
     */
    internal val payEventValue = HashMap<String, Any?>()
    internal fun startPay(skuDetails: SkuDetails?) {
        val activity = weakActivity?.get()
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        billingClient.launchBillingFlow(activity, flowParams)
        skuDetails?.priceAmountMicros?.let {
            // Converts micros to currency units; for example, 4990000 micros becomes 4.99.
            payEventValue[AFInAppEventParameterName.REVENUE] = (it.toFloat() / 1_000_000)
            Logs.e("mapString: ${payEventValue.toString()}")
        }
        payEventValue[AFInAppEventParameterName.CURRENCY] = skuDetails?.priceCurrencyCode
        payEventValue[AFInAppEventParameterName.QUANTITY] = 1
        payEventValue[AFInAppEventParameterName.CONTENT_ID] = skuDetails?.sku
    }

    internal fun queryPurchases() {
        val activity = weakActivity?.get()
        // queryPurchases is synchronous and returns the purchases the billing client currently
        // knows for in-app products.
        val queryPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        // 如果购买队列收到了1个或多个项目，
        // 使用传递的代码重做购买来启动将该项目返回给您的过程。
        // The list is null when the billing service is disconnected or answers an error.
        if (!queryPurchaseResult.purchasesList.isNullOrEmpty()) {
            // Choosing yes passes the whole query result to PurchasesClickListener; choosing no
            // does nothing, so the purchases are offered again the next time this runs.
            AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_prompt"))
                .setMessage(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_retry_to_consume_purchase"))
                .setPositiveButton(
                    activity?.getString(android.R.string.yes),
                    PurchasesClickListener(queryPurchaseResult)
                )
                .setNegativeButton(
                    activity?.getString(android.R.string.no),
                    NoopClickListener
                )
                .show()
        }
    }

    /**
     * Returns true when it started a connection attempt and false when the client was already
     * ready.
     */
    internal fun connectToPlayBillingService(): Boolean {
        if (!billingClient.isReady) {
            billingClient.startConnection(BillingConnectionListener())
            return true
        }
        return false
    }

    fun getProductIdsFromGame(methodName: String): List<ProductIdListBean.DataBean> {
        // Throws IllegalStateException when no game WebView is set or when methodName is empty.
        gameWebView?: run { throw IllegalStateException("please pass in the game webview") }
        methodName.ifEmpty { throw IllegalStateException("please pass in the method name") }
        return listOf()
    }

    internal fun isPurchaseValid(purchase: Purchase) {
        Log.d("LOG_OVERSEA_SDK", "isPurchaseValid called")
        val sku = purchase.sku
        // The stored ProductBean is looked up by sku; without one, the order id passed to the
        // server and to PurchaseValidCallback is null.
        val productBean = OrderUtils.getProduct(sku)
        val activity = weakActivity?.get()
        HttpManager.queryOrderStatus(purchase, productBean?.orderId, PurchaseValidCallback(activity, purchase, productBean))
    }

    internal fun handleConsumablePurchaseAsync(purchase: Purchase) {
        // 使用购买的 purchaseToken 调用 consumeAsync 来消耗购买的商品
        // developer payload 中带上订单号、价格和币种
        val sku = purchase.sku
        val productBean = OrderUtils.getProduct(sku)
        // org.json drops a key whose value is null, so without a stored product the payload is
        // "{}".
        val developerPayload = JSONObject()
        developerPayload.put("order_id", productBean?.orderId)
        developerPayload.put("price", productBean?.price)
        developerPayload.put("price_currency_code", productBean?.priceCurrencyCode)

        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .setDeveloperPayload(developerPayload.toString())
                .build()

        // ConsumePurchaseListener receives the same productBean and purchase so that it can
        // continue with them after consumption.
        billingClient.consumeAsync(consumeParams, ConsumePurchaseListener(productBean, purchase))
    }

    internal fun requestServerDeliverProduct(purchase: Purchase, productBean: ProductBean?) {
        Log.d("LOG_OVERSEA_SDK", "requestServerDeliverProduct called")
        val activity = weakActivity?.get()
        // The server is asked about the consume status of this purchase and its order id;
        // DeliverProductCallback handles the answer with the possibly null activity.
        HttpManager.queryConsumeStatus(purchase, productBean?.orderId, DeliverProductCallback(activity))
    }

    /**
     * Parses the given JSON list of product ids, waits for the billing connection
     * and then queries the sku details and purchases for the parsed ids.
     */
    @JvmStatic
    fun setProductIdList(list: String) {
        GlobalScope.launch {
            // JSON parsing starts on IO while the coroutine waits for the billing connection, so
            // the two run in parallel.
            val productIdListObject = GlobalScope.async(Dispatchers.IO) { list.toProductIdList() }
            billingClient.awaitConnected()
            // A parse error surfaces at await and becomes an empty list; for example, malformed
            // JSON or "[]" both end here without querying sku details.
            val dataBeans = try {
                productIdListObject.await()
            } catch (e: Exception) {
                emptyList<ProductIdListBean.DataBean>()
            }
            if (dataBeans.isEmpty()) return@launch
            querySkuDetailsAndQueryPurchaseByIdList(dataBeans)
        }
    }

    /**
     * Gson parses a JSON array of DataBean objects into an array, then copies it to a List;
     * nothing inside it suspends.
     */
    suspend fun String.toProductIdList() = Gson().fromJson(this, Array<ProductIdListBean.DataBean>::class.java).toList()
}
