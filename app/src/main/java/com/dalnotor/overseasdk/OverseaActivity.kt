/*
 * Hosts the SDK's account screens in one activity, keeping a single instance of each screen
 * fragment in a map keyed by its class name and switching between them by hiding the visible one
 * and adding or showing the target. The companion launchers put an int mode, and for the user
 * center also an action string, into the intent, and onCreate reads these to choose the first
 * screen. In bind mode it fetches user info first. The public to-methods are entry points for the
 * hosted screens; each builds a transaction through switchFragment and commits it allowing state
 * loss. switchFragment reads and updates currentFragment, so the map must be filled in onCreate
 * before any switch.
 */
@file:JvmName("OverseaActivityKt")

package com.dalnotor.overseasdk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dalnotor.overseasdk.fragment.AccountBindFragment
import com.dalnotor.overseasdk.fragment.AccountManageFragment
import com.dalnotor.overseasdk.fragment.BaseFragment
import com.dalnotor.overseasdk.fragment.BindSuccessFragment
import com.dalnotor.overseasdk.fragment.EmailBindFragment
import com.dalnotor.overseasdk.fragment.LoginFragment
import com.dalnotor.overseasdk.fragment.ModifyPwdFragment
import com.dalnotor.overseasdk.fragment.RegisterFragment
import com.dalnotor.overseasdk.fragment.ResetPwdFragment
import com.dalnotor.overseasdk.fragment.RetrievePwdFragment
import com.dalnotor.overseasdk.fragment.UserCenterFragment
import com.dalnotor.overseasdk.fragment.UserProtocolFragment
import com.dalnotor.overseasdk.fragment.dialog.LoadingDialog
import com.dalnotor.overseasdk.http.bean.LoginResult
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.http.engine.HttpManager
import com.dalnotor.overseasdk.utils.CommonUtils
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.cancelRequest
import com.dalnotor.overseasdk.utils.showToast
import com.lzy.okgo.request.base.Request

/**
 * Intent extra key read in onCreate only when the mode is neither account nor bind.
 */
const val ACTION = "action"
const val ACTION_TO_USER_CENTER = "toUserCenter"

class OverseaActivity : AppCompatActivity() {

    /**
     * The same class-name keys are used as tags when fragments are added, which is what lets
     * onCreate match restored fragments back into this map.
     */
    private val fragmentMap = mutableMapOf<String, Fragment>()
    /**
     * The screen hidden by the next switchFragment call; null until the first switch or restore.
     */
    private var currentFragment: Fragment? = null

    companion object {

        /**
         * Int extra selecting the first screen; a missing extra falls back to VALUE_ACCOUNT in
         * onCreate.
         */
        private const val KEY_INTENT_ARGS = "intent_arg"
        private const val VALUE_ACCOUNT = 1
        private const val VALUE_BIND = 2
        private const val VALUE_USER_CENTER = 3

        fun login(context: Context) {
            val intent = Intent(context, OverseaActivity::class.java)
            intent.putExtra(KEY_INTENT_ARGS, VALUE_ACCOUNT)
            context.startActivity(intent)
            Log.e("testtest", "OverseaActivity opened")
        }

        fun bindEmail(context: Context) {
            val intent = Intent(context, OverseaActivity::class.java)
            intent.putExtra(KEY_INTENT_ARGS, VALUE_BIND)
            context.startActivity(intent)
        }

        /**
         * Only this launcher is JvmStatic, so Java code can call it on the class directly, while
         * the other two need the Companion reference.
         */
        @JvmStatic
        fun launchUserCenter(context: Context) {
            val intent = Intent(context, OverseaActivity::class.java)
            intent.putExtra(ACTION, ACTION_TO_USER_CENTER)
            // Mode 3 matches neither explicit branch in onCreate, so the ACTION extra set above
            // decides the screen; without it nothing would be shown.
            intent.putExtra(KEY_INTENT_ARGS, VALUE_USER_CENTER)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_activity_oversea")
        )

        fragmentMap[LoginFragment::class.java.name] = LoginFragment()
        fragmentMap[RegisterFragment::class.java.name] = RegisterFragment()
        fragmentMap[ModifyPwdFragment::class.java.name] = ModifyPwdFragment()
        fragmentMap[RetrievePwdFragment::class.java.name] = RetrievePwdFragment()
        fragmentMap[ResetPwdFragment::class.java.name] = ResetPwdFragment()
        fragmentMap[EmailBindFragment::class.java.name] = EmailBindFragment()
        fragmentMap[AccountBindFragment::class.java.name] = AccountBindFragment()
        fragmentMap[UserProtocolFragment::class.java.name] = UserProtocolFragment()
        fragmentMap[AccountManageFragment::class.java.name] = AccountManageFragment()
        fragmentMap[BindSuccessFragment::class.java.name] = BindSuccessFragment()
        fragmentMap[UserCenterFragment::class.java.name] = UserCenterFragment()
        // After a rotation or a process restore the fragment manager already holds the screens
        // under their class-name tags: those are used, and the one left shown stays current.
        supportFragmentManager.fragments.forEach { if (fragmentMap.containsKey(it.tag)) fragmentMap[it.tag!!] = it }
        // mutableMapOf keeps insertion order, so if several restored fragments were visible the
        // earliest registered one wins.
        currentFragment = fragmentMap.values.firstOrNull { it.isAdded && !it.isHidden }
        // Returning here keeps the restored screen and skips the intent dispatch, so a rotation
        // does not refetch user info or re-add a screen.
        if (currentFragment != null) return

        // For example, login() sends 1 and shows LoginFragment, bindEmail() sends 2 and shows
        // nothing until the fetch completes, and launchUserCenter() sends 3 and reaches the else
        // branch.
        when (intent.getIntExtra(KEY_INTENT_ARGS, VALUE_ACCOUNT)) {
            VALUE_ACCOUNT -> {
                Log.e("testtest", "LoginFragment opened")
                switchFragment(fragmentMap[LoginFragment::class.java.name]!!).commitAllowingStateLoss()
            }
            VALUE_BIND -> refreshUserInfo()
            else -> {
                when(intent.getStringExtra(ACTION)) {
                    ACTION_TO_USER_CENTER -> {
                        toUserCenterFragment()
                    }
                }
            }
        }
    }

    /**
     * Decides between closing and showing the email bind screen based on whether the server
     * already has an email for this user.
     */
    fun refreshUserInfo() {
        HttpManager.fetchUserInfo(object : JsonCallBack<LoginResult>() {

            override fun onStart(request: Request<LoginResult, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                // Cancelling the loading dialog cancels the in-flight request, so the success and
                // error branches below do not run for it.
                LoadingDialog.show(
                    supportFragmentManager,
                    getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_loading_text"))
                ).setOnCancelListener {
                    request.cancelRequest()
                }
            }

            override fun onCallBackSuccess(data: LoginResult) {
                val info = data.data
                val email = info.email
                // A non-empty email is saved to preferences and the activity finishes; a null or
                // empty one opens the email bind screen instead.
                if (!email.isNullOrEmpty()) {
                    this@OverseaActivity.showToast(
                        resources.getString(
                            ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_already_bind_email")
                        )
                    )
                    OverseaSdk.preferences.userEmail = email
                    finish()
                } else {
                    switchFragment(fragmentMap[EmailBindFragment::class.java.name]!!).commitAllowingStateLoss()
                }
            }

            override fun onCallBackError(errorMsg: String?, code: Int) {
                // Any fetch error closes the activity after showing the message, so bind mode
                // never shows a screen on failure.
                this@OverseaActivity.showToast(errorMsg)
                finish()
            }

            override fun onFinish() {
                super.onFinish()
                // Runs after either outcome, so the dialog is dismissed whether the fetch
                // succeeded or failed.
                LoadingDialog.dismiss()
            }
        })
    }

    /**
     * Returns the uncommitted transaction so callers choose how to commit; every caller here uses
     * commitAllowingStateLoss.
     */
    private fun switchFragment(targetFragment: Fragment, bundle: Bundle? = null): FragmentTransaction {
        if (null != bundle) {
            // A null bundle leaves the fragment's earlier arguments in place.
            targetFragment.arguments = bundle
        }
        val transaction = supportFragmentManager.beginTransaction()
        // First visit to a screen: it is added under its class-name tag, which onCreate later uses
        // to recognise it after a restore.
        if (!targetFragment.isAdded) {
            //如果这个fragment未被添加，就隐藏展示的fragment，添加新的
            currentFragment?.let { transaction.hide(it) }
            transaction.add(
                ResourceUtils.getIdByName("com_dalnotor_overseasdk_activity_oversea_container"),
                targetFragment,
                targetFragment.javaClass.name
            )
        } else {
            //如果已经被添加，就隐藏原来展示的fragment，展示这个要展示的fragment
            transaction.hide(currentFragment ?: return transaction)
                .show(targetFragment)
        }
        // Set before the transaction is committed, so the next switch hides this screen even if
        // the commit has not run yet.
        currentFragment = targetFragment
        return transaction
    }

    fun toUserCenterFragment() {
        switchFragment(fragmentMap[UserCenterFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toBindSuccessFragment() {
        switchFragment(fragmentMap[BindSuccessFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toLoginFragment() {
        switchFragment(fragmentMap[LoginFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toModifyPwdFragment() {
        switchFragment(fragmentMap[ModifyPwdFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toRetrievePwdFragment() {
        switchFragment(fragmentMap[RetrievePwdFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toRegisterFragment() {
        switchFragment(fragmentMap[RegisterFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toResetFragment(email: String) {
        // The target screen receives the email in its arguments under the key "email".
        switchFragment(fragmentMap[ResetPwdFragment::class.java.name]!!, Bundle().apply {
            putString("email", email)
        }).commitAllowingStateLoss()
    }

    fun toAccountBindFragment(email: String) {
        switchFragment(fragmentMap[AccountBindFragment::class.java.name]!!, Bundle().apply {
            putString("email", email)
        }).commitAllowingStateLoss()
    }

    fun toUserProtocolFragment(bundle: Bundle?) {
        // Passing null keeps whatever arguments the screen already had.
        switchFragment(fragmentMap[UserProtocolFragment::class.java.name]!!, bundle).commitAllowingStateLoss()
    }

    fun toAccountManageFragment(bundle: Bundle?) {
        switchFragment(fragmentMap[AccountManageFragment::class.java.name]!!, bundle).commitAllowingStateLoss()
    }

    fun toEmailBindFragment() {
        switchFragment(fragmentMap[EmailBindFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun close(fragment: BaseFragment) {
        // Removes the calling screen, then finishes the activity unless it is already finishing.
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        if (!this@OverseaActivity.isFinishing) {
            finish()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only a touch-down can dismiss the keyboard; the event is always passed on to the normal
        // dispatch afterwards.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (CommonUtils.isShouldHideKeyboard(v, ev)) {
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}
