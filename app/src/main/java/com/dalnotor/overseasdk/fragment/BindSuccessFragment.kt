/*
 * Shows the email-bind success dialog. onCreateView inflates the layout and binds the close icon
 * and confirm button by resource name. onActivityCreated then gives both the same action: asking
 * the host to close this fragment. The two controls therefore behave identically.
 */
package com.dalnotor.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.dalnotor.overseasdk.utils.ResourceUtils

class BindSuccessFragment : BaseFragment() {

    private lateinit var ivClose: ImageView

    private lateinit var btnConfirm: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_account_bind_email_success_dialog"),
            container,
            false
        )
        this.ivClose =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_bind_email_success_dialog_close_icon"))
        this.btnConfirm =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_bound_success_confirm"))

        return view
    }

    /**
     * Listeners are attached here, after onCreateView has set the lateinit fields. Touching them
     * earlier would throw UninitializedPropertyAccessException.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 关闭 dialog
        ivClose.setOnClickListener {
            mActivity?.close(this)
        }
        // confirm
        btnConfirm.setOnClickListener {
            mActivity?.close(this)
        }
    }

}
