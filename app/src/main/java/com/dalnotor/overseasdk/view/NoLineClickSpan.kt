/*
 * Keeps ClickableSpan's link colouring but clears the underline after super; calling super last
 * would turn the underline back on.
 */
package com.dalnotor.overseasdk.view

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A ClickableSpan drawn without the underline.
 */
abstract class NoLineClickSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
