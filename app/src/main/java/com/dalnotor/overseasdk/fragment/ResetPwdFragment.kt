/*
 * Shows the password-reset step for an email passed in as an argument and sends the reset request.
 * Views are bound in onCreateView and their listeners are set in onActivityCreated, so the
 * lateinit fields are assigned before any click handler runs. A click on the send button calls
 * HttpManager.retrievePwdByEmail. The callback shows a cancellable loading dialog on start and a
 * toast on success or error. On finish it closes the dialog and returns to the retrieve-password
 * screen.
 */
package com.dalnotor.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalnotor.overseasdk.http.bean.ResponeBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.fragment.dialog.LoadingDialog
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.cancelRequest
import com.dalnotor.overseasdk.utils.showToast
import com.lzy.okgo.request.base.Request

class ResetPwdFragment : BaseFragment() {

    private lateinit var ivClose: ImageView
    private lateinit var btnSendEmail: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Layout and view ids are looked up by resource name through ResourceUtils rather than
        // through generated R fields.
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_reset_pwd_dialog"), container, false)

        ivClose = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_reset_pwd_dialog_close_icon"))
        btnSendEmail = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_reset_pwd_dialog_send_email_btn"))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose.setOnClickListener {
            // Closing goes back one step to the email-entry screen, not out of the whole flow.
            mActivity?.toRetrievePwdFragment()
        }

        btnSendEmail.setOnClickListener {
            // Read on each click: the reused fragment gets new arguments. It is null when the
            // argument is missing and is passed on as is.
            val email = arguments?.getString(KEY_EMAIL)
            HttpManager.retrievePwdByEmail(email, object : JsonCallBack<ResponeBean>() {
                override fun onStart(request: Request<ResponeBean, out Request<Any, Request<*, *>>>) {
                    super.onStart(request)
                    // The dialog is hosted by childFragmentManager, and cancelling it also cancels
                    // the pending HTTP request, so no callback work follows a user's cancel.
                    LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_loading_text"))).setOnCancelListener {
                        request.cancelRequest()
                    }
                }

                override fun onCallBackSuccess(data: ResponeBean) {

                    mActivity?.showToast(resources.getString(ResourceUtils.getStringIdByName("com_dalnotor_oversea_email_has_been_send")))
                }

                override fun onCallBackError(errorMsg: String?, code: Int) {
                    mActivity?.showToast(errorMsg)
                }

                override fun onFinish() {
                    super.onFinish()
                    LoadingDialog.dismiss()
                    // Navigation back sits in the finish hook rather than in the success branch,
                    // so the user returns to the email-entry screen after either success or error.
                    mActivity?.toRetrievePwdFragment()
                }


            })
        }

    }

    companion object {
        const val KEY_EMAIL = "email"
    }


}
