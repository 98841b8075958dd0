/*
 * Collects an email address for account binding. Views are bound in onCreateView and listeners are
 * set in onActivityCreated. On Next, the input is checked first for blankness and then for format
 * with RegexUtils.isEmail. Each failure shows a localized toast and stops. Only input that passes
 * both checks goes to the host's toAccountBindFragment.
 */
package com.dalnotor.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.dalnotor.overseasdk.utils.RegexUtils
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.showToast

class EmailBindFragment : BaseFragment() {

    private lateinit var ivClose: ImageView
    private lateinit var etEmail: EditText
    private lateinit var btnNextStep: Button


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_email_bind_dialog"),
            container,
            false
        )
        this.ivClose = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_email_bind_dialog_close_icon"))
        this.etEmail = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_email_bind_dialog_email_input"))
        this.btnNextStep = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_email_bind_dialog_next_step_btn"))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose.setOnClickListener {
            mActivity?.close(this)
        }
        btnNextStep.setOnClickListener {
            // The blank check comes first, so input such as "   " gets the cannot-be-blank message
            // rather than the invalid-format one.
            if (etEmail.text.toString().isBlank()) {
                mActivity?.let {
                    // The toast is shown only while attached, but the handler returns either way.
                    it.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_email_cannot_blank")))
                }
                // This leaves only the click lambda, so no navigation happens for this tap.
                return@setOnClickListener
            }
            if (!RegexUtils.isEmail(etEmail.text.toString())) {
                mActivity?.let {
                    it.showToast(
                        getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_email_is_invalid"))
                    )
                }
                return@setOnClickListener
            }
            // The untrimmed text is passed on, the same string that passed isEmail.
            mActivity?.toAccountBindFragment(etEmail.text.toString())
        }
    }
}
