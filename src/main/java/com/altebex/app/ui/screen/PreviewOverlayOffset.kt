/*
 * Computes an overlay's pixel position on demand, reading the scale state on every call so the
 * returned offset follows zoom changes.
 */
package com.altebex.app.ui.screen

import android.graphics.Rect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

// Places the overlay at the scaled top-left corner of the rect
class PreviewOverlayOffset(
    val lft: Float,
    val ovRect: Rect,
    val topY: Float,
    val scale: MutableState<Float>
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // Example: lft 10, rect left 40 and scale 1.5 give 70.
        val left = lft + ovRect.left * scale.value
        val top = topY + ovRect.top * scale.value
        return IntOffset(left.roundToInt(), top.roundToInt())
    }
}
