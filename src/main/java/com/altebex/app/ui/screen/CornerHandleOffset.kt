/*
 * Computes an integer offset placed 10dp up and to the left of a corner point.
 */
package com.altebex.app.ui.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

internal class CornerHandleOffset(private val cp: Offset, private val density: Density) : (Density) -> IntOffset {
    /**
     * The Density argument is unused, so the captured density does the dp conversion. At density
     * 2, cp (100.6, 50.2) gives (101 − 20, 50 − 20) = (81, 30).
     */
    override fun invoke(offset: Density): IntOffset {
        return IntOffset(
            cp.x.roundToInt() - with(density) {
                10.dp.toPx().roundToInt()
            },
            cp.y.roundToInt() - with(density) { 10.dp.toPx().roundToInt() }
        )
    }
}
