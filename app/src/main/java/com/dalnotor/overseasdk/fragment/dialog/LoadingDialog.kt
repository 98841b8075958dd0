/*
 * Shows one shared, reused loading dialog with a text message. The dialog is created once by a
 * holder object and reused for every show and dismiss. show stores either the caller's text or the
 * SDK's default string in the arguments and shows the dialog unless it is already added. dismiss
 * removes the dialog only while it is attached to a fragment manager. onStart styles and sizes the
 * window, and onCancel forwards a back-press cancel to a listener the caller sets.
 */
package com.dalnotor.overseasdk.fragment.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.utils.ResourceUtils
import com.dalnotor.overseasdk.utils.SizeUtils

class LoadingDialog: DialogFragment() {

    companion object {

        private const val KEY_LOADING_TEXT = "loading_text"

        private val TAG = LoadingDialog::class.java.simpleName

        /**
         * Every access returns the same object; Kotlin creates the holder's value on first use,
         * under the JVM's class-initialisation lock.
         */
        private val instance: LoadingDialog
                get() = LoadingDialogHolder.holder

        fun show(
            fragmentManager: FragmentManager,
            loadingText: String? = null
        ) : LoadingDialog {
            // If the dialog is already added, the call returns early without touching the
            // arguments, so a second call's loadingText is ignored while the dialog is still
            // showing.
            instance.also { dialog ->
                if (dialog.isAdded) return dialog

                // The arguments are replaced before show, so onCreateView reads the new text; a
                // null loadingText falls back to the SDK's string resource.
                dialog.arguments = Bundle().apply {
                    putString(
                        KEY_LOADING_TEXT,
                        loadingText
                            ?: OverseaSdk.app.getString(
                            ResourceUtils.getStringIdByName("com_dalnotor_overseasdk_loading_text")
                        )
                    )
                }
                dialog.show(fragmentManager, LoadingDialog::class.java.name)
            }
            return instance
        }

        fun dismiss() {
            // Dismissing still commits after the host state has been saved, rather than throwing.
            // A dialog never shown, or gone with its screen, has no fragment manager: nothing to dismiss.
            if (instance.fragmentManager != null) instance.dismissAllowingStateLoss()
        }

    }

    /**
     * The listener lives on the shared instance, so once set it stays in effect for every later
     * show until it is replaced.
     */
    private var cancelListener: DialogInterface.OnCancelListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_loading_dialog_layout"),
            container,
            false
        )
        val tvLoadingText =
            rootView.findViewById<TextView>(ResourceUtils.getIdByName("com_dalnotor_overseasdk_loading_dialog_loading_text"))

        tvLoadingText.text = arguments?.getString(KEY_LOADING_TEXT)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Only touches outside the dialog are blocked; back press can still cancel it, which
        // reaches onCancel.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)

        // getDimension returns pixels, truncated by toInt; a 160dp dimension on a density-2 screen
        // gives 320 px. SizeUtils.dp2px(160f) is used only when there is no activity.
        dialog?.window?.setLayout(
            activity?.resources?.getDimension(ResourceUtils.getDimenIdByName("com_dalnotor_overseasdk_loading_dialog_width_dp_value"))?.toInt()
                    ?: SizeUtils.dp2px(160f),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * The superclass handles the cancel first, then the caller's listener, if one is set, is
     * notified.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel(dialog)
    }

    fun setOnCancelListener(cancelListener: DialogInterface.OnCancelListener) {
        this.cancelListener = cancelListener
    }

    private object LoadingDialogHolder {
        val holder: LoadingDialog = LoadingDialog()
    }
}
