/*
 * Dims everything outside a selection rectangle, outlines the rectangle in white, and marks its
 * four corners with orange-centred circular handles.
 */
package com.altebex.app.ui.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.altebex.app.ui.theme.Orange

internal class SelectionOverlayDrawer(private val L: Offset, private val R: Offset) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) = with(canvas) {
        val left = L.x; val top = L.y; val right = R.x; val bottom = R.y
        val dim = Color(0x66000000)
        // The top and bottom bands span the full width, and the side strips cover only top to
        // bottom. On a 1000×2000 canvas with selection (100,200)–(600,700), the dim areas are
        // 1000×200, 1000×1300, 100×500 and 400×500.
        drawRect(dim, Offset(0f,0f), Size(size.width, top))
        drawRect(dim, Offset(0f,bottom), Size(size.width, size.height - bottom))
        drawRect(dim, Offset(0f,top), Size(left, bottom - top))
        drawRect(dim, Offset(right,top), Size(size.width - right, bottom - top))
        val hLen = 16.dp.toPx()
        drawRect(Color.White, Offset(left,top), Size(right-left, bottom-top), style = Stroke(width = 1.5.dp.toPx()))
        listOf(Offset(left,top), Offset(right,top), Offset(right,bottom), Offset(left,bottom)).forEach {
            // A 16dp white disc under a 13dp orange one leaves a 3dp white ring.
            drawCircle(Color.White, hLen, it)
            drawCircle(Orange, hLen - 3.dp.toPx(), it)
        }
    }
}
