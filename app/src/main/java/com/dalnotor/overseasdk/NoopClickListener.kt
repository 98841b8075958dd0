/*
 * An empty dialog button listener that behaves the same as CancelClickListener.
 */
package com.dalnotor.overseasdk

import android.content.DialogInterface

internal object NoopClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {}
}
