/*
 * Renders a dialog's window into a bitmap and saves bitmaps as PNG images in the shared image
 * collection.
 */
package com.dalnotor.oversea.ldxy.offical.util

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.view.View

object ScreenShot {

    fun captureScreen(dialog: AlertDialog): Bitmap {
        val view = dialog.window!!.decorView
        // A dialog never laid out has zero size, and createBitmap throws for zero width or height,
        // so the view is first measured unconstrained and laid out at its wanted size.
        if (view.width == 0 || view.height == 0) {
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun saveImageToGallery(context: Context, bitmap: Bitmap) {
        val values = ContentValues()
        // Named by epoch millis, e.g. 1700000000000.png.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.png")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        val resolver = context.contentResolver
        // A failed insert or a null stream ends the method quietly; PNG ignores the quality of
        // 100, and use closes the stream.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
