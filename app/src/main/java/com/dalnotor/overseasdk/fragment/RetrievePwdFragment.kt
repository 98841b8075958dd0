/*
 * Collects an email address for password recovery and hands it to the next step. The next-step
 * button checks the field in order: blank first, then format through RegexUtils.isEmail. It shows
 * a toast and stops at the first failure. A valid address goes to toResetFragment, which supplies
 * the email argument that ResetPwdFragment reads. The prompt line below the field gets a value
 * read from an ini file appended to its text.
 */
package com.dalnotor.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalnotor.overseasdk.OverseaActivity
import com.dalnotor.overseasdk.utils.RegexUtils
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.readIniValue
import com.dalnotor.overseasdk.utils.showToast

class RetrievePwdFragment : BaseFragment() {

    private lateinit var ivClose: ImageView
    private lateinit var etEmail: EditText
    private lateinit var btnNextStep: Button
    private lateinit var tvEmailPrompt : TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_retrieve_pwd_dialog"), container, false)

        ivClose = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_retrieve_pwd_dialog_close_icon"))
        etEmail = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_retrieve_pwd_dialog_email_input"))
        btnNextStep = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_retrieve_pwd_dialog_next_step_btn"))
        tvEmailPrompt = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_retrieve_pwd_dialog_bottom_prompt_tv"))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose.setOnClickListener {
            (activity as OverseaActivity).toLoginFragment()
        }

        btnNextStep.setOnClickListener {
            // The blank test runs first so that empty or whitespace-only input gets its own
            // message instead of the invalid-format one; for example, "   " stops here and never
            // reaches RegexUtils.
            if (etEmail.text.toString().isBlank()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_email_cannot_blank")))
                return@setOnClickListener
            }

            if (!RegexUtils.isEmail(etEmail.text.toString())) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_email_is_invalid")))
                return@setOnClickListener
            }

            // The raw field text is passed on unchanged, exactly as it was validated above.
            mActivity?.toResetFragment(etEmail.text.toString())
        }

        // Appends the FACEBOOK entry of social.ini to whatever text the layout gives the prompt,
        // building a new string from the current label text.
        tvEmailPrompt.text = StringBuilder(tvEmailPrompt.text.toString()).append(readIniValue(mActivity,"social.ini","FACEBOOK")).toString()
    }


}
