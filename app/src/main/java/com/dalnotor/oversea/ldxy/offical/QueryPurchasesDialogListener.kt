/*
 * A singleton dialog click listener that ignores the dialog and button pressed.
 */
package com.dalnotor.oversea.ldxy.offical

import android.content.DialogInterface

object QueryPurchasesDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
