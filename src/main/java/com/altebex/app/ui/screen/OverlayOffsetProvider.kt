/*
 * Places an overlay at ovLeft, 34 dp above ovTop, converting dp with the constructor's density; at
 * density 2, ovTop 200 gives y 132.
 */
package com.altebex.app.ui.screen

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

internal class OverlayOffsetProvider(
    private val ovLeft: Int,
    private val ovTop: Int,
    private val density: Density,
) : (Density) -> IntOffset {
    override fun invoke(offsetDensity: Density): IntOffset =
        IntOffset(ovLeft, ovTop - with(density) { 34.dp.toPx() }.roundToInt())
}
