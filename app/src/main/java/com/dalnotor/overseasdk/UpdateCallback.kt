/*
 * Turns an update-check response into an optional prompt. When the flag in the response is set, it
 * shows an AlertDialog on the given activity. The positive button passes the activity and its
 * package name to OverseaSdk.toActivity, and the negative button uses the empty
 * CancelClickListener.
 */
package com.dalnotor.overseasdk

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

import com.dalnotor.overseasdk.http.bean.UpdateBean
import com.dalnotor.overseasdk.http.callback.JsonCallBack
import com.dalnotor.overseasdk.utils.ResourceUtils

/**
 * The held activity supplies the dialog's context and the package name, so it should still be
 * showing when the response arrives.
 */
internal class UpdateCallback(private val activity: Activity) : JsonCallBack<UpdateBean?>() {

    override fun onCallBackSuccess(data: UpdateBean?) {
        if (data != null) {
            // A null response or an unset update flag shows nothing.
            if (data.data.isUpdate) {
                // The title string is looked up by resource name through ResourceUtils each time
                // the dialog is built.
                AlertDialog.Builder(activity)
                    .setTitle(ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_prompt"))
                    .setMessage("有新版本，更新？")
                    .setPositiveButton(android.R.string.yes,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // Opens this app's own Play Store page.
                                OverseaSdk.toActivity(activity, activity.packageName)
                            }
                        })
                    .setNegativeButton(android.R.string.no, CancelClickListener)
                    .show()
            }
        }
    }

    /**
     * Errors are dropped silently: no dialog, message or retry.
     */
    override fun onCallBackError(errorMsg: String, code: Int) {

    }
}
