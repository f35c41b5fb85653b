/*
 * Turns a float point into a rounded IntOffset and ignores the Density argument.
 */
package com.altebex.app.ui.screen

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class PointOffset(private val leftX: Float, private val topY: Float) : (Density) -> IntOffset {
    /**
     * For example, (10.4, 7.6) becomes (10, 8).
     */
    override fun invoke(offset: Density): IntOffset {
        return IntOffset(
            leftX.roundToInt(),
            topY.roundToInt()
        )
    }
}
