/*
 * Runs a password-change screen: it inflates its layout, finds its views by resource name, and
 * then, once the activity exists, wires the back button to the login screen and the confirm button
 * to a checked modify-password request. The request callback shows a loading dialog that can be
 * cancelled, saves the account with the new password and returns to login on success, shows the
 * error message on failure, and closes the dialog in onFinish. The views are lateinit fields set
 * in onCreateView, so the listeners and the prefill must run after it.
 */
package com.dalnotor.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.dalnotor.overseasdk.fragment.dialog.LoadingDialog
import com.dalnotor.overseasdk.http.bean.ResponeBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.UserUtils
import com.dalnotor.overseasdk.utils.cancelRequest
import com.dalnotor.overseasdk.utils.showToast
import com.lzy.okgo.request.base.Request

class ModifyPwdFragment : BaseFragment() {

    private lateinit var contentView: View
    private lateinit var ivBack: ImageView
    /**
     * These fields are public lateinit, so reading them before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var etAccount: EditText
    lateinit var etPwd: EditText
    lateinit var etNewPwd: EditText
    private lateinit var btnModifyPwd: Button


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout and every view id are looked up by string name at runtime, so a renamed
        // resource fails only when this screen opens.
        contentView = inflater.inflate(ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_modify_pwd_dialog"), container, false)
        ivBack = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_modify_pwd_dialog_back_iv"))
        etAccount = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_modify_pwd_dialog_account_input"))
        etPwd = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_modify_pwd_dialog_pwd_input"))
        etNewPwd = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_modify_pwd_dialog_new_pwd_input"))
        btnModifyPwd = contentView.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_modify_pwd_dialog_confirm_modify_btn"))
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ivBack.setOnClickListener {
            mActivity?.toLoginFragment()
        }

        btnModifyPwd.setOnClickListener {
            // The fields are checked in order: account, old password, new password. Only the first
            // blank one gets a toast, and no request is sent; isBlank also rejects input that is
            // only whitespace.
            if (etAccount.text.toString().isBlank()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_account_cannot_blank")))
                return@setOnClickListener
            }
            if (etPwd.text.toString().isBlank()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_pwd_cannot_blank")))
                return@setOnClickListener
            }
            if (etNewPwd.text.toString().isBlank()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_new_pwd_cannot_blank")))
                return@setOnClickListener
            }

            HttpManager.modifyPwd(etAccount.text.toString(), etPwd.text.toString(), etNewPwd.text.toString(), object : JsonCallBack<ResponeBean>() {
                override fun onStart(request: Request<ResponeBean, out Request<Any, Request<*, *>>>) {
                    super.onStart(request)
                    // The dialog is shown on childFragmentManager, and cancelling it cancels this
                    // same HTTP request through cancelRequest.
                    LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_modifying_pwd"))).setOnCancelListener { request.cancelRequest() }
                }

                override fun onCallBackSuccess(data: ResponeBean) {
                    // The fields are read again when the response arrives, so any edits made while
                    // the request was pending are what gets saved.
                    UserUtils.saveUser(UserUtils.User(etAccount.text.toString(), etNewPwd.text.toString()))
                    mActivity?.toLoginFragment()
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_pwd_modify_success")))
                }

                override fun onCallBackError(errorMsg: String, code: Int) {
                    mActivity?.showToast(errorMsg)
                }

                override fun onFinish() {
                    super.onFinish()
                    // OkGo calls onFinish after either success or error, so the loading dialog is
                    // closed on both paths.
                    LoadingDialog.dismiss()
                }
            })
        }
        // The prefill runs last, after the listeners are set, and relies on the views assigned in
        // onCreateView.
        displayAccountFromSp()
    }

    // Prefills the form from the saved user; a non-zero register type also fills the old password.
    private fun displayAccountFromSp() {
        UserUtils.getUser()?.let {
            when {
                // For example, with registerType 2 the account and old password are filled and
                // focus moves to the new-password field; with 0 only the account is filled and
                // focus goes to the old-password field.
                it.registerType != 0 -> {
                    etAccount.setText(it.account)
                    etPwd.setText(it.pwd)
                    etNewPwd.requestFocus()
                }
                else -> {
                    etAccount.setText(it.account)
                    etPwd.requestFocus()
                }
            }
        }
    }
}
