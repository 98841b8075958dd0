/*
 * Keeps a loading spinner on screen for as long as this activity lives: it shows the dialog when
 * created, registers itself with Utils under its class name, and dismisses the dialog when
 * destroyed.
 */
package com.dalnotor.overseasdk.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalnotor.overseasdk.fragment.dialog.LoadingDialog
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.Utils

/**
 * 支付界面，本界面主要用于显示一个接口正在处理的菊花
 */
class PayActivity : AppCompatActivity() {

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoadingDialog.show(supportFragmentManager,
            getString(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_loading_text")))
        Utils.addDestroyActivity(this, PayActivity::class.java.simpleName)
    }

    override fun onDestroy() {
        // The dialog shown in onCreate is dismissed here so that it does not outlive the activity.
        LoadingDialog.dismiss()
        super.onDestroy()
    }
}
