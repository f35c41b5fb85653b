/*
 * Draws a rectangular crop outline between two screen points, with a round handle at each corner.
 * The rectangle is stroked twice: a wide translucent stroke under a thinner dashed one. Each
 * corner's bitmap position is then mapped to screen space through the shared preview, container
 * size, scale and offset states before its handle is painted.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

internal class CornerOverlayDrawer(private val tl: Offset, private val br: Offset, private val corners: List<Corner>, private val curPreviewBmp: State<Bitmap?>, private val curContainerSize: State<IntSize>, private val curScale: State<Float>, private val curOffset: State<Offset>) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val left = tl.x
        val top = tl.y
        val right = br.x
        val bottom = br.y

        // Wide translucent outline behind the dashed border
        val overlayPath = Path().apply {
            moveTo(left, top); lineTo(right, top); lineTo(right, bottom); lineTo(left, bottom); close()
        }
        canvas.drawPath(overlayPath, Color(0x6600D2A0), style = Stroke(width = with(canvas) { 5.dp.toPx() }))

        // Dashed border
        val dashLen = with(canvas) { 6.dp.toPx() }
        val dashPath = Path().apply {
            moveTo(left, top); lineTo(right, top); lineTo(right, bottom); lineTo(left, bottom); close()
        }
        // Dash and gap are both dashLen long, so the border alternates 6dp of stroke with 6dp of
        // space.
        canvas.drawPath(dashPath, Color(0xFF00D2A0), style = Stroke(
            width = with(canvas) { 2.dp.toPx() },
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLen, dashLen))
        ))

        val hr = with(canvas) { 12.dp.toPx() }
        // Handles are placed from each corner's bitmap coordinates, not from tl and br, so they
        // follow the current scale and offset.
        corners.forEach { c ->
            val sp = bmpToScreen(
                curPreviewBmp, curContainerSize, curScale, curOffset, c.bmp.x, c.bmp.y,
            )
            // Three stacked circles form each handle: a 16dp halo, a 12dp white disc, and a 9.5dp
            // dark centre that leaves a 2.5dp white ring.
            canvas.drawCircle(Color(0x3300D2A0), radius = hr + with(canvas) { 4.dp.toPx() }, center = sp)
            canvas.drawCircle(Color.White, radius = hr, center = sp)
            canvas.drawCircle(Color(0xFF1C1C21), radius = hr - with(canvas) { 2.5.dp.toPx() }, center = sp)
        }
    }
}
