/*
 * Shows the account management dialog: onCreateView inflates the layout and binds each view by
 * resource name into the lateinit fields, and onViewCreated then fills and wires them, so the two
 * must run in that order. The current account comes from the string argument under KEY_ACCOUNT.
 * Close and change-account both hand this fragment to the host's close. Bind-email and
 * forgot-password each call a navigation method on the hosting OverseaActivity. A URL read from
 * social.ini is appended to the Facebook group text, and the tail of that text is made clickable.
 */
package com.dalnotor.overseasdk.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.readIniValue

/**
 * 帐号管理中心
 */
class AccountManageFragment : BaseFragment() {
    companion object {
        /**
         * Argument key for the account name shown in the dialog; if it is absent, the label gets
         * null and shows empty.
         */
        const val KEY_ACCOUNT = "key_account"
    }

    private lateinit var ivClose: ImageView
    private lateinit var tvCurrentAccount: TextView
    private lateinit var btnBindEmail: Button
    private lateinit var btnForgetPwd: Button
    private lateinit var btnChangeAccount: Button
    private lateinit var tvFacebookGroup: TextView


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_account_manage_dialog"),
            container,
            false
        )
        this.ivClose =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_bind_email_dialog_close_icon"))
        this.tvCurrentAccount =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_manage_dialog_username_tv"))
        this.btnBindEmail =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_manage_dialog_bind_email_btn"))
        this.btnForgetPwd =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_manage_dialog_forget_pwd_btn"))
        this.btnChangeAccount =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_register_dialog_change_account_btn"))
        this.tvFacebookGroup = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_manage_dialog_facebook_group"))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 关闭 dialog
        ivClose.setOnClickListener {
            mActivity?.close(this)
        }

        tvCurrentAccount.text = arguments?.getString(KEY_ACCOUNT)
        btnBindEmail.setOnClickListener {
            mActivity?.toEmailBindFragment()
        }
        btnForgetPwd.setOnClickListener {
            mActivity?.toRetrievePwdFragment()
        }
        btnChangeAccount.setOnClickListener {
            mActivity?.close(this)
        }

        // Facebook group
        val facebookFansGroupUrl = readIniValue(mActivity, "social.ini", "FACEBOOK")
        // Appends the URL to the layout's own label text, so the spans below cover from offset 12
        // to the end of the combined string.
        tvFacebookGroup.text = tvFacebookGroup.text.toString() + facebookFansGroupUrl
        val ds = SpannableStringBuilder(tvFacebookGroup.text)
        // Tapping opens the same URL through OverseaSdk.gotoUrl, but only while the fragment is
        // attached and mActivity is set.
        ds.setSpan(object : ClickableSpan() {
            // 点击事件
            override fun onClick(widget: View) {
                mActivity?.let {
                    OverseaSdk.gotoUrl(it, facebookFansGroupUrl)
                }
            }
        }, 12, tvFacebookGroup.text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The text must be at least 12 characters long, or setSpan throws for an out-of-range
        // start.
        ds.setSpan(
            ForegroundColorSpan(Color.parseColor("#b8622b")),
            12,
            tvFacebookGroup.text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpan, so onClick
        // would never fire.
        tvFacebookGroup.movementMethod = LinkMovementMethod.getInstance()
        tvFacebookGroup.text = ds
    }
}
