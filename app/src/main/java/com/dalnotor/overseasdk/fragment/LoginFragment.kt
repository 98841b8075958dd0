/*
 * Runs the SDK's login screen, which offers one-key registration of a server-generated account,
 * login with a saved or typed account and password, and Facebook login, and reports the result
 * through OverseaSdk's user listener. onCreate registers the Facebook callback that
 * onActivityResult later feeds through callbackManager, onCreateView binds the views and pre-fills
 * the last saved user, and onActivityCreated wires every click handler. Each login path ends in an
 * HttpManager call whose JsonCallBack shows LoadingDialog in onStart and cancels the request if
 * that dialog is cancelled. One-key registration chains three requests: fetch a random account,
 * register it, then log in with it as a guest.
 */
package com.dalnotor.overseasdk.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewSwitcher

import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.activity.WebViewActivity
import com.dalnotor.overseasdk.constants.USER_PROTOCOL_TEXT_COLOR
import com.dalnotor.overseasdk.fragment.dialog.LoadingDialog
import com.dalnotor.overseasdk.http.bean.RegiestBackBean
import com.dalnotor.overseasdk.http.bean.YKRegiestResult
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.utils.PrefCache
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.UserUtils
import com.dalnotor.overseasdk.utils.cancelRequest
import com.dalnotor.overseasdk.utils.readIniValue
import com.dalnotor.overseasdk.utils.showToast
import com.dalnotor.overseasdk.view.NoLineClickSpan
import com.lzy.okgo.request.base.Request

import java.util.HashMap

/**
 * Every view reference below is lateinit and bound in onCreateView, so no click handler or refresh
 * method may run before that call.
 */
class LoginFragment : BaseFragment() {
    private lateinit var contentView: View
    private lateinit var btnOneKeyRegister: Button
    private lateinit var cbUserProtocol: CheckBox
    private lateinit var tvUserProtocol: TextView
    private lateinit var btnDalnotorPass: Button
    private lateinit var ivBack: ImageView
    private lateinit var vsOneKeyAndLogin: ViewSwitcher
    private lateinit var tvModifyPwd: TextView
    private lateinit var tvForgetPwd: TextView
    private lateinit var btnLogin: TextView
    private lateinit var btnRegisterAccount: Button
    private lateinit var btnFeedback: Button
    private lateinit var btnFacebookLogin: Button
    /**
     * Created in onCreate, before any view exists, so onActivityResult can always route Facebook
     * results to it.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var etAccount: EditText
    private lateinit var ivAccountArrow: ImageView
    private lateinit var tvTitle: TextView
    /**
     * Becomes true in registerRandomAccount, right after the follow-up guest login request is
     * started.
     */
    private var isAlreadyGetAccount: Boolean = false
    private lateinit var ivLogo: ImageView
    private lateinit var etPwd: EditText
    private lateinit var lvAccountSaved: ListView
    /**
     * Assigned in onCreate and again in refreshUserListView; the dropdown's item click indexes it
     * by position, so it must be the same list the adapter was built from.
     */
    private lateinit var userList: List<UserUtils.User>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every view is looked up by resource name through ResourceUtils, so these strings must
        // match the layout and id names exactly.
        contentView = inflater.inflate(
            ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_account_dialog"), container,
            false
        )
        tvTitle =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_title_tv"))
        ivLogo =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_logo"))
        etAccount =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_account_input"))
        ivAccountArrow =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_account_arrow"))
        lvAccountSaved =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_account_lv"))
        etPwd =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_pwd_input"))
        tvModifyPwd =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_modify_pwd"))
        tvForgetPwd =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_forget_pwd"))
        btnLogin =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_login_btn"))
        btnRegisterAccount =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_register_account_btn"))
        btnFeedback =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_feedback_btn"))
        btnFacebookLogin =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_facebook_login_btn"))
        btnDalnotorPass =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_dalnotor_pass_btn"))
        btnOneKeyRegister =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_one_key_register_btn"))
        vsOneKeyAndLogin =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_view_switcher"))
        ivBack =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_back_iv"))
        cbUserProtocol =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_user_protocol_cb"))
        tvUserProtocol =
            contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_dialog_user_protocol_tv"))
        // The pre-fill and the dropdown rebuild run again in onHiddenChanged each time the
        // fragment is shown.
        displayAccountFromSp()
        refreshUserListView()
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvModifyPwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mActivity?.toModifyPwdFragment()
            }
        })
        tvForgetPwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mActivity?.toRetrievePwdFragment()
            }
        })
        btnRegisterAccount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mActivity?.toRegisterFragment()
            }
        })
        btnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // isBlank also rejects whitespace-only input, so an account of "   " shows the
                // toast and sends no request.
                if (etAccount.text.isBlank()) {
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_account_cannot_blank")))
                    return
                }
                if (etPwd.text.isBlank()) {
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_pwd_cannot_blank")))
                    return
                }
                // PrefCache holds true under an account name once that account has logged in as a
                // guest, so a one-key account typed back in is still treated as a guest; any other
                // name defaults to false.
                jzAccountServerLogin(
                    etAccount.text.toString(),
                    etPwd.text.toString(),
                    PrefCache.getData(etAccount.text.toString(), false) as Boolean
                )
            }
        })
        btnFeedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The feedback page's address is read from the "URL" key of feedback.ini and
                // opened in WebViewActivity.
                WebViewActivity.openUrl(
                    mActivity!!,
                    readIniValue(mActivity, "feedback.ini", "URL")
                )
            }
        })
        btnFacebookLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val fbAccessToken = AccessToken.getCurrentAccessToken()
                // With no cached Facebook token, or an expired one, the Facebook login flow starts
                // and its result comes back through onActivityResult to the callback registered in
                // onCreate; a valid token skips the Facebook UI and goes straight to the server.
                if (fbAccessToken == null || fbAccessToken.isExpired) {
                    // 没登录,拉起facebook
                    LoginManager.getInstance()
                        .logInWithReadPermissions(this@LoginFragment, listOf("email"))
                } else {
                    facebookServerLogin(fbAccessToken)
                }
            }

        })
        // The protocol text gets two clickable, coloured ranges: characters 7 to 14 and 16 to 23
        // (end exclusive). Each opens the user-protocol fragment with a page address and this
        // class's simple name as "source". The offsets are fixed, so the string resource must keep
        // those phrases at exactly those positions; a text shorter than 24 characters makes
        // setSpan throw IndexOutOfBoundsException.
        val stringBuilder = SpannableStringBuilder(tvUserProtocol.text)
        stringBuilder.setSpan(object : NoLineClickSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", "https://static.example/agreement.html")
                bundle.putString("source", LoginFragment::class.java.simpleName)
                mActivity?.toUserProtocolFragment(bundle)
                // Clearing the highlight colour keeps the tapped range from staying tinted after
                // the click.
                tvUserProtocol.highlightColor = Color.TRANSPARENT
            }
        }, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringBuilder.setSpan(
            ForegroundColorSpan(USER_PROTOCOL_TEXT_COLOR),
            7,
            15,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        stringBuilder.setSpan(object : NoLineClickSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", "https://static.example/privacy.html")
                bundle.putString("source", LoginFragment::class.java.simpleName)
                mActivity?.toUserProtocolFragment(bundle)
                tvUserProtocol.highlightColor = Color.TRANSPARENT
            }
        }, 16, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        stringBuilder.setSpan(
            ForegroundColorSpan(USER_PROTOCOL_TEXT_COLOR),
            16,
            24,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod lets the TextView pass taps on to the span onClick handlers above;
        // the spanned builder must then replace the plain text.
        tvUserProtocol.movementMethod = LinkMovementMethod.getInstance()
        tvUserProtocol.text = stringBuilder
        btnDalnotorPass.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Child 1 of the switcher is the account and password form, child 0 the one-key
                // register view; the back arrow returns to child 0.
                vsOneKeyAndLogin.displayedChild = 1 // 显示登录按钮
                ivBack.visibility = View.VISIBLE
            }
        })
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                vsOneKeyAndLogin.displayedChild = 0 // 显示一键注册按钮
                ivBack.visibility = View.GONE
            }
        })
        btnOneKeyRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Registration proceeds only while the protocol box is ticked; otherwise only a
                // toast appears.
                if (cbUserProtocol.isChecked) {
                    oneKeyRegister()
                } else { // 提示必须勾选协议
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_protocol_must_be_agree")))
                }
            }
        })
    }

    /**
     * Reloads the saved users and rebuilds the dropdown. The arrow appears only with two or more
     * saved users, so one saved user gives no dropdown and three give a list of three. A tap on
     * the arrow toggles the list and turns the arrow 180 degrees; picking an entry fills both
     * fields and hides the list.
     */
    private fun refreshUserListView() {
        userList = UserUtils.getAllUser()
        // 没保存用户不显示下拉
        ivAccountArrow.visibility = if (userList.isEmpty() || userList.size == 1) View.GONE else View.VISIBLE
        ivAccountArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (lvAccountSaved.visibility == View.GONE) {
                    lvAccountSaved.visibility = View.VISIBLE
                    ivAccountArrow.rotation = 180f
                } else {
                    lvAccountSaved.visibility = View.GONE
                    ivAccountArrow.rotation = 0f
                }
            }
        })
        // The adapter lists account strings in userList order, which is why the position in the
        // click listener maps straight back to a User.
        val adapter = ArrayAdapter(
            ivAccountArrow.context,
            ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_account_list_item"),
            userList.map { it.account })
        lvAccountSaved.adapter = adapter
        lvAccountSaved.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val user = userList[position]
                etAccount.setText(user.account)
                etPwd.setText(user.pwd)
                lvAccountSaved.visibility = View.GONE
            }
    }

    /**
     * isGuestLogin defaults to false; the login button passes the PrefCache flag and
     * registerRandomAccount passes true.
     */
    private fun jzAccountServerLogin(
        account: String,
        pwd: String,
        isGuestLogin: Boolean = false
    ) {
        HttpManager.userLogin(
            account, pwd,
            object : JsonCallBack<com.dalnotor.overseasdk.http.bean.LoginResult>() {
                override fun onStart(request: Request<com.dalnotor.overseasdk.http.bean.LoginResult, out Request<Any, Request<*, *>>>) {
                    super.onStart(request)
                    LoadingDialog.show(
                        childFragmentManager,
                        getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_loging_in"))
                    ).setOnCancelListener { request.cancelRequest() }
                }

                override fun onCallBackSuccess(data: com.dalnotor.overseasdk.http.bean.LoginResult?) {
                    // A null body skips every step below, so neither the listener nor the screen
                    // hears of the login.
                    data?.run {
                        OverseaSdk.isLogin = true
                        // The pwd the caller passed in, not anything from the response, is saved
                        // with the returned account, so the dropdown can later refill both fields.
                        UserUtils.saveUser(UserUtils.User(this.data.account, pwd))
                        OverseaSdk.preferences.userEmail = this.data.email
                        OverseaSdk.preferences.userName = this.data.account?:""
                        // The response token is replaced with the one held in preferences before
                        // the data reaches the listener.
                        this.data.token = OverseaSdk.preferences.userAuth
                        if (isGuestLogin) {
                            // This flag is what the login button reads back from PrefCache, so
                            // later manual logins with this name count as guest logins.
                            PrefCache.putData(account, true)
                        }
                        OverseaSdk.getUserListener()?.loginSuccess(this.data)
                        AppsFlyerLib.getInstance().trackEvent(mActivity?.applicationContext, AFInAppEventType.LOGIN,null)

                        // 如果不是第一次打开sdk、未绑定邮箱且游客登录,引导用户去绑定邮箱,否则直接关闭登录界面
                        if (OverseaSdk.preferences.firstOpen
                            || !this.data.email.isNullOrBlank()
                            || !isGuestLogin
                        ) {
                            mActivity?.close(this@LoginFragment)
                        } else {
                            val bundle = Bundle()

                            bundle.putString("key_account", this.data.account)
                            mActivity?.toAccountManageFragment(bundle)
                        }
                        // firstOpen is cleared only after the decision above, so the first
                        // successful login always closes directly and later guest logins without
                        // an email get the prompt.
                        OverseaSdk.preferences.firstOpen = false
                    }
                }

                // Both the user and the listener are told of the failure; the loading dialog is
                // closed in onFinish.
                override fun onCallBackError(errorMsg: String, code: Int) {
                    mActivity?.showToast(errorMsg)
                    OverseaSdk.getUserListener()?.loginFail(errorMsg)
                }

                override fun onFinish() {
                    super.onFinish()
                    LoadingDialog.dismiss()
                }
            })
    }

    /**
     * Sends the Facebook token string to the server; it is called from the button when a valid
     * cached token exists, and from the FacebookCallback after the Facebook flow.
     */
    private fun facebookServerLogin(fbAccessToken: AccessToken) {
        HttpManager.facebookLogin(fbAccessToken.token, object : JsonCallBack<com.dalnotor.overseasdk.http.bean.LoginResult>() {
            override fun onStart(request: Request<com.dalnotor.overseasdk.http.bean.LoginResult, out Request<Any, Request<*, *>>>) {
                super.onStart(request)
                LoadingDialog.show(
                    childFragmentManager,
                    getString(
                        ResourceUtils.getStringIdByName(
                            "com_dalnotor_overseasdk_loging_in"
                        )
                    )
                ).setOnCancelListener { request.cancelRequest() }
            }

            override fun onCallBackSuccess(data: com.dalnotor.overseasdk.http.bean.LoginResult) {
                OverseaSdk.isLogin = true
                data.data.token = OverseaSdk.preferences.userAuth
                // is_new marks a first-time Facebook account: it logs a registration event
                // carrying the method and slug, while a returning account logs a standard login
                // event.
                if (data.data.is_new) {
                    val eventValues = HashMap<String, Any>()
                    eventValues.put("af_registration_method", "facebook")
                    eventValues.put("slug", data.data.slug)
                    AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration", eventValues);
                } else {
                    AppsFlyerLib.getInstance().trackEvent(
                        mActivity?.applicationContext,
                        AFInAppEventType.LOGIN,
                        null
                    )
                }
                // A null email or account is stored as an empty string.
                OverseaSdk.preferences.userEmail = data.data?.email ?: ""
                OverseaSdk.preferences.userName = data.data?.account ?: ""
                OverseaSdk.getUserListener()?.loginSuccess(data.data)
                // Unlike account login, Facebook login always closes the fragment and never opens
                // account management.
                mActivity?.close(this@LoginFragment)
            }

            // A failure here reaches only the listener; no toast is shown.
            override fun onCallBackError(errorMsg: String, code: Int) {
                OverseaSdk.getUserListener()?.loginFail(errorMsg)
            }

            override fun onFinish() {
                super.onFinish()
                LoadingDialog.dismiss()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The callback is registered once per fragment instance; the Facebook flow started from
        // the button reports back through it.
        super.onCreate(savedInstanceState)
        //注册回调隔离者
        callbackManager = CallbackManager.Factory.create()
        //注册facebook登录回调
        LoginManager.getInstance().registerCallback(callbackManager, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                result?.run {
                    // The access token's text is written to the error log on every successful
                    // Facebook login.
                    Log.e(LoginFragment::class.java.simpleName, this.accessToken.toString())
                    facebookServerLogin(this.accessToken)
                }
            }

            override fun onCancel() {
                mActivity?.showToast("facebook login cancel")
                // Cancelling the Facebook flow closes the whole login fragment, not just the
                // Facebook step.
                mActivity?.close(this@LoginFragment)
            }

            override fun onError(error: FacebookException) {
                Log.e(LoginFragment::class.java.simpleName, error.toString())
                // On error the flow is started again from mActivity instead of the fragment,
                // asking only for public_profile.
                LoginManager.getInstance()
                    .logInWithReadPermissions(mActivity, listOf("public_profile"))
            }
        })
        // Filled here as well, so userList is initialised before any view callback can read it.
        userList = UserUtils.getAllUser()
    }

    private fun displayAccountFromSp() {
        // Only when a current user is stored: the fields are filled, the switcher jumps to the
        // login form, the logo is hidden and the title shown; with no user the layout defaults
        // stay.
        if (UserUtils.getUser() != null) {
            val user = UserUtils.getUser()
            etAccount.setText(user.account)
            etPwd.setText(user.pwd)
            vsOneKeyAndLogin.displayedChild = 1
            ivLogo.visibility = View.GONE
            tvTitle.visibility = View.VISIBLE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again onCreateView does not run, so this refresh picks up
        // accounts saved while it was hidden, such as one just registered elsewhere.
        if (!hidden) { // 显示时
            displayAccountFromSp()
            refreshUserListView()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //回调隔离者的回调
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun oneKeyRegister() {
        // One-key registration starts by fetching a generated account and password; the later
        // steps follow from its callback.
        obtainRandomAccountPwdFromRemote()
    }

    private fun obtainRandomAccountPwdFromRemote() {
        HttpManager.ykRegiest(object : JsonCallBack<YKRegiestResult>() {
            override fun onStart(request: Request<YKRegiestResult, out Request<Any, Request<*, *>>>) {
                super.onStart(request)
                LoadingDialog.show(
                    childFragmentManager,
                    getString(
                        ResourceUtils.getStringIdByName(
                            "com_dalnotor_overseasdk_loading_text"
                        )
                    )
                )
                    .setOnCancelListener { request.cancelRequest() }
            }

            // Success leaves LoadingDialog open for the next request; a null body stops the chain
            // with the dialog still showing.
            override fun onCallBackSuccess(data: YKRegiestResult?) {
                data?.run {
                    registerRandomAccount(this.data.account, this.data.password)
                }
            }

            // This callback has no onFinish override, so the error path closes the dialog itself.
            override fun onCallBackError(errorMsg: String, code: Int) {
                mActivity?.showToast(errorMsg)
                LoadingDialog.dismiss()
            }
        })
    }

    /**
     * The generated password goes in as both password and confirmation. The account is saved
     * locally before login so it appears in the dropdown, then logged in with isGuestLogin true,
     * which marks it in PrefCache and may route to account management.
     */
    private fun registerRandomAccount(account: String, password: String) {
        HttpManager.userRegiest(account, password, password, object : JsonCallBack<RegiestBackBean>() {
            override fun onCallBackSuccess(data: RegiestBackBean) {
                UserUtils.saveUser(
                    UserUtils.User(account, password)
                )
                val eventValues = HashMap<String, Any>()
                eventValues.put("af_registration_method", "dalnotor")
                eventValues.put("slug",data.data.slug )
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration", eventValues);

                jzAccountServerLogin(account, password, true)
                isAlreadyGetAccount = true
            }

            // This error path dismisses the dialog that the ykRegiest step left open, since
            // nothing else in this chain closes it on failure.
            override fun onCallBackError(errorMsg: String, code: Int) {
                mActivity?.showToast(errorMsg)
                LoadingDialog.dismiss()
            }
        })
    }

}
