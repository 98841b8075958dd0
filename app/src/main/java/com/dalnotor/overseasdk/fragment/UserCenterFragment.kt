/*
 * Shows the signed-in account and routes to account actions. The username and the bound-email
 * check both read OverseaSdk.preferences at the moment they run: the name once when the view is
 * created, the email on each click. Binding an email goes through refreshUserInfo only when no
 * email is stored. Resetting the password is allowed only when one is. Changing account logs out
 * before opening the login screen.
 */
package com.dalnotor.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.R
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.showToast

class UserCenterFragment : BaseFragment() {

    private lateinit var ivClose: ImageView
    private lateinit var tvCurrentAccount: TextView
    private lateinit var btnBindEmail: Button
    private lateinit var btnResetPwd: Button
    private lateinit var btnChangeAccount: Button


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_user_center_dialog"), container, false)

        ivClose = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_account_user_center_dialog_close_icon"))
        tvCurrentAccount = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_user_center_dialog_username_tv"))
        btnBindEmail = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_user_center_dialog_bind_email_btn"))
        btnResetPwd = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_user_center_dialog_reset_pass_btn"))
        btnChangeAccount = view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_user_center_dialog_change_account_btn"))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val userName = OverseaSdk.preferences.userName
        // A null username shows as an empty label rather than the text "null".
        tvCurrentAccount.text = userName ?: ""

        ivClose.setOnClickListener {
            // close(this) passes the fragment itself to the host, unlike the other buttons, which
            // name a target screen.
            mActivity?.close(this)
        }

        btnBindEmail.setOnClickListener {
            // Null and empty both count as no email bound; the reset button below uses the same
            // test with the branches swapped.
            if (!OverseaSdk.preferences.userEmail.isNullOrEmpty()) {
                mActivity?.showToast(getString(R.string.com_dalnotor_overseasdk_already_bind_email))
            } else {
                mActivity?.refreshUserInfo()
            }
        }
        btnResetPwd.setOnClickListener {
            if (!OverseaSdk.preferences.userEmail.isNullOrEmpty()) {
                mActivity?.toRetrievePwdFragment()
            } else {
                mActivity?.showToast(getString(R.string.com_dalnotor_overseasdk_no_email))
            }
        }
        btnChangeAccount.setOnClickListener {
            // The logout call comes first, so it has returned before the login screen is
            // requested.
            OverseaSdk.logout()
            mActivity?.toLoginFragment()
        }
    }

    companion object {
        const val KEY_ACCOUNT = "key_account"
    }
}
