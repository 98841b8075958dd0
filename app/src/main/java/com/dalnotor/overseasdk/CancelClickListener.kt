/*
 * A dialog button listener with an empty handler, for buttons that need no action of their own.
 */
package com.dalnotor.overseasdk

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {}
}
