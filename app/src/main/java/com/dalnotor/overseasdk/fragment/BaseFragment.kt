/*
 * Base class for the SDK's dialog fragments: it caches the host as OverseaActivity on attach,
 * resizes the host window each time the fragment starts, and finishes the host on detach unless it
 * is already finishing.
 */
package com.dalnotor.overseasdk.fragment

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dalnotor.overseasdk.OverseaActivity
import com.dalnotor.overseasdk.utils.ScreenUtils
import com.dalnotor.overseasdk.utils.SizeUtils

open class BaseFragment : Fragment() {
    protected var mActivity: OverseaActivity? = null


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be an OverseaActivity, or this cast throws ClassCastException.
        mActivity = context as OverseaActivity
    }


    override fun onStart() {
        super.onStart()
        measureWidthHeight()
    }

    private fun measureWidthHeight() {
        // Landscape uses a fixed width of 400dp. Portrait uses 90% of the screen width, for
        // example 1080px gives 972px. Height always wraps content.
        if (ScreenUtils.isLandscape()) {
            activity?.window?.setLayout(
                SizeUtils.dp2px(400F),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            activity?.window?.setLayout(
                (ScreenUtils.getAppScreenWidth() * 0.90).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        if (mActivity == null || mActivity?.isFinishing == false) {
            mActivity?.finish()
        }
    }
}
