/*
 * Screen for binding the account to an email address, built from a layout with a close icon and a
 * send-email button. The views are looked up in onCreateView and their listeners are attached in
 * onActivityCreated, so the lateinit fields are set before any click can use them. Sending passes
 * the email from the arguments to HttpManager.bindEmail and shows a loading dialog while the
 * request runs. On success the host activity moves to the bind-success screen; on error a toast is
 * shown.
 */
package com.dalnotor.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalnotor.overseasdk.fragment.dialog.LoadingDialog
import com.dalnotor.overseasdk.http.bean.ResponeBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.cancelRequest
import com.dalnotor.overseasdk.utils.showToast
import com.lzy.okgo.request.base.Request

/**
 * 账号绑定邮箱的界面
 */
class AccountBindFragment : BaseFragment() {

    /** 关闭按钮 */
    private lateinit var ivClose: ImageView

    /** 发送邮件按钮 */
    private lateinit var btnSendEmail: TextView

    companion object {
        /**
         * Argument key for the email to bind; if the key is absent, null is passed to bindEmail.
         */
        const val KEY_EMAIL = "email"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout and view IDs are resolved by name through ResourceUtils rather than through
        // generated R constants.
        return inflater.inflate(ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_account_bind_email_dialog"),
            container, false).apply {
            ivClose = findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_bind_email_dialog_close_icon"))
            btnSendEmail = findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_bind_email_dialog_send_email_btn"))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose.setOnClickListener {
            // If mActivity is null, the click does nothing.
            mActivity?.close(this@AccountBindFragment)
        }
        btnSendEmail.setOnClickListener {
            HttpManager.bindEmail(arguments?.getString(KEY_EMAIL),
                object : JsonCallBack<ResponeBean>() {
                    override fun onStart(request: Request<ResponeBean, out Request<Any, Request<*, *>>>?) {
                        // The dialog belongs to childFragmentManager, and cancelling it cancels
                        // the in-flight request through cancelRequest.
                        LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_loading_text")))
                            .setOnCancelListener {
                                request.cancelRequest()
                            }
                    }

                    override fun onCallBackSuccess(data: ResponeBean) {
                        mActivity?.toBindSuccessFragment()
                    }

                    // On failure the user stays on this screen and sees the error message as a
                    // toast.
                    override fun onCallBackError(errorMsg: String?, code: Int) {
                        mActivity?.showToast(errorMsg)
                    }

                    // Dismisses the loading dialog shown in onStart once the request finishes.
                    override fun onFinish() {
                        super.onFinish()
                        LoadingDialog.dismiss()
                    }
                }
            )
        }
    }
}
