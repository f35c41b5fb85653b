/*
 * Paints the preview straight onto the native canvas. The bitmap is fitted into the draw area,
 * then scaled and panned from shared state. The text is centred horizontally on the relative
 * anchor, with its baseline at the anchor, and a red ring marks the anchor.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.*

// Draws the bitmap, the text at its relative position and a marker circle at the anchor
class DrawPlacedText(
    private val bmp: Bitmap,
    private val text: String,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val textColor: Int,
    private val textSize: Int,
    private val pos: MutableState<Offset>
) : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        val w = scope.size.width
        val h = scope.size.height
        val cv = scope.drawContext.canvas.nativeCanvas
        val bmpW = bmp.width.toFloat();  val bmpH = bmp.height.toFloat()
        // The fit factor keeps the whole bitmap visible: a 2000x1000 bitmap in a 1000x1000 area
        // gives min(0.5, 1) = 0.5.
        val fitS = minOf(w / bmpW, h / bmpH)
        val dw = bmpW * fitS * scale.value;   val dh = bmpH * fitS * scale.value
        // Centred on the unzoomed size, so zooming grows from the top-left corner
        val left = (w - bmpW * fitS) / 2f + offset.value.x
        val top = (h - bmpH * fitS) / 2f + offset.value.y
        cv.drawBitmap(bmp, null, RectF(left, top, left + dw, top + dh), Paint())
        val paint = Paint().apply {
            color = textColor
            // The text size follows the displayed width, and the textSize field acts as a divisor:
            // a width of 800 px with textSize 20 gives 40 px, and the result is never below 12.
            textSize = (dw / this@DrawPlacedText.textSize).coerceAtLeast(12f)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            isAntiAlias = true
            setShadowLayer(6f, 0f, 0f, AndroidColor.BLACK)
        }
        val tw = paint.measureText(text)
        val th = Rect().also { paint.getTextBounds(text, 0, text.length, it) }.height()
        // Subtracting half the measured width centres the string on the anchor, and the y value is
        // used as the baseline.
        cv.drawText(text, left + pos.value.x * dw - tw / 2f, top + pos.value.y * dh, paint)
        paint.clearShadowLayer()
        cv.drawCircle(left + pos.value.x * dw, top + pos.value.y * dh, 20f,
            Paint().apply { style = Paint.Style.STROKE; strokeWidth = 5f; color = AndroidColor.rgb(231, 76, 60) })
    }
}
