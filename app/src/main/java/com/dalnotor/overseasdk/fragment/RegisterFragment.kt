/*
 * Shows the account registration screen, checks its form and sends the registration request.
 * onCreateView inflates the layout and binds the views by resource name, and onActivityCreated
 * then wires the back button, the two tappable agreement links and the register button. A tap on
 * register runs the local checks in order, then calls HttpManager.userRegiest. While the request
 * runs, a loading dialog is shown. On success the screen logs an analytics event, saves the
 * account locally and returns to login.
 */
package com.dalnotor.overseasdk.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.appsflyer.AppsFlyerLib
import com.dalnotor.overseasdk.constants.USER_PROTOCOL_TEXT_COLOR
import com.dalnotor.overseasdk.fragment.dialog.LoadingDialog
import com.dalnotor.overseasdk.http.bean.RegiestBackBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.UserUtils
import com.dalnotor.overseasdk.utils.cancelRequest
import com.dalnotor.overseasdk.utils.showToast
import com.dalnotor.overseasdk.view.NoLineClickSpan
import com.lzy.okgo.request.base.Request

class RegisterFragment : BaseFragment() {

    /**
     * These lateinit fields are set only in onCreateView, so onActivityCreated can use them
     * because the fragment lifecycle calls it afterwards; touching them before the view exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var contentView: View
    private lateinit var ivBack: ImageView
    private lateinit var etAccount: EditText
    private lateinit var etPwd: EditText
    private lateinit var etPwdConfirm: EditText
    private lateinit var cbUserProtocol: CheckBox
    private lateinit var tvUserProtocol: TextView
    private lateinit var btnRegister: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Layout and view ids are looked up by name at runtime through ResourceUtils, so a renamed
        // resource only fails when this screen opens, not at build time.
        contentView = inflater.inflate(ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_account_register_dialog"), container, false)
        ivBack = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_register_dialog_back_iv"))
        etAccount = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_register_dialog_account_input"))
        etPwd = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_register_dialog_pwd_input"))
        etPwdConfirm = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_register_dialog_confirm_pwd_input"))
        cbUserProtocol = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_register_dialog_user_protocol_cb"))
        tvUserProtocol = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_register_dialog_user_protocol_tv"))
        btnRegister = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_register_dialog_register_btn"))
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivBack.setOnClickListener {
            mActivity?.toLoginFragment()
        }
        // The builder copies the text already set in the layout so that spans can be attached and
        // then written back at the end of this method.
        val text = tvUserProtocol.text
        val spannableStringBuilder = SpannableStringBuilder(text)
        // Characters 7..15 of the protocol text link to the user agreement, 16..24 to the privacy policy
        val userProtocolClickSpan = object : NoLineClickSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", "https://static.example/agreement.html")
                bundle.putString("source", RegisterFragment::class.java.simpleName)
                mActivity?.toUserProtocolFragment(bundle)
                // Setting the highlight color to transparent stops the selection tint that
                // LinkMovementMethod draws over the tapped link from staying visible.
                tvUserProtocol.highlightColor = Color.TRANSPARENT
            }
        }
        // Span ends are exclusive, so 7..15 covers the eight characters at indices 7 to 14; the
        // layout text must be at least 24 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        spannableStringBuilder.setSpan(userProtocolClickSpan, 7, 15, SPAN_EXCLUSIVE_EXCLUSIVE)
        val protocolSpan = ForegroundColorSpan(USER_PROTOCOL_TEXT_COLOR)
        spannableStringBuilder.setSpan(protocolSpan, 7, 15, SPAN_EXCLUSIVE_EXCLUSIVE)

        val privacyPolicyClickSpan = object : NoLineClickSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", "https://static.example/privacy.html")
                bundle.putString("source", RegisterFragment::class.java.simpleName)
                mActivity?.toUserProtocolFragment(bundle)
                tvUserProtocol.highlightColor = Color.TRANSPARENT
            }
        }
        spannableStringBuilder.setSpan(privacyPolicyClickSpan, 16, 24, SPAN_EXCLUSIVE_EXCLUSIVE)
        val privacyPolicySpan = ForegroundColorSpan(USER_PROTOCOL_TEXT_COLOR)
        spannableStringBuilder.setSpan(privacyPolicySpan, 16, 24, SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, the TextView does not pass touches to its clickable spans,
        // and neither link would react.
        tvUserProtocol.movementMethod = LinkMovementMethod.getInstance()
        tvUserProtocol.text = spannableStringBuilder

        btnRegister.setOnClickListener {
            // Only the first failed check shows a message. For example, a blank account together
            // with mismatched passwords shows only the blank-account toast, and nothing is sent.
            if (etAccount.text.toString().isBlank()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_account_cannot_blank")))
                return@setOnClickListener
            }
            if (etPwd.text.toString().isBlank()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_pwd_cannot_blank")))
                return@setOnClickListener
            }
            if (etPwdConfirm.text.toString().isBlank()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_confirm_pwd_cannot_blank")))
                return@setOnClickListener
            }
            // Both passwords are compared exactly as typed, so surrounding spaces make them differ
            // even though the blank checks above ignore whitespace.
            if (etPwd.text.toString() != etPwdConfirm.text.toString()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_inconsistent_passwords_filled_in_twice")))
                return@setOnClickListener
            }
            if (!cbUserProtocol.isChecked) {

                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_protocol_must_be_agree")))
                return@setOnClickListener
            }
            // The confirmation is sent along with the password even though the two have just been
            // checked to be equal.
            HttpManager.userRegiest(etAccount.text.toString(), etPwd.text.toString(), etPwdConfirm.text.toString(), object : JsonCallBack<RegiestBackBean>() {
                override fun onStart(request: Request<RegiestBackBean, out Request<Any, Request<*, *>>>) {
                    super.onStart(request)
                    // Cancelling the loading dialog cancels the network request; onFinish is where
                    // the dialog is dismissed.
                    LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_registering"))).setOnCancelListener {
                        request.cancelRequest()
                    }
                }

                override fun onCallBackSuccess(data: RegiestBackBean?) {
                    val afEventMap = HashMap<String, Any>().apply {
                        put("af_registration_method", "sample_studio")
                        // If the response, its data or the slug is null, an empty string is sent
                        // instead, so the event map never holds a null value.
                        put("slug", data?.data?.slug ?: "")
                    }
                    AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration", afEventMap)
                    // The account and password are read from the fields again at the moment the
                    // response arrives, so what is saved is whatever the fields hold at that
                    // point.
                    UserUtils.saveUser(UserUtils.User(etAccount.text.toString(), etPwd.text.toString()))
                    mActivity?.showToast(data?.message)
                    mActivity?.toLoginFragment()
                }

                override fun onCallBackError(errorMsg: String?, code: Int) {
                    // Server errors only show their message; the form keeps its input so the user
                    // can correct it and try again.
                    mActivity?.showToast(errorMsg)
                }

                override fun onFinish() {
                    super.onFinish()
                    LoadingDialog.dismiss()
                }
            })
        }
    }
}
