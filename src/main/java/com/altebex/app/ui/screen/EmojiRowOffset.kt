/*
 * Places a row at leftX, 40dp above topY, using the captured density rather than the argument.
 */
package com.altebex.app.ui.screen

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

internal class EmojiRowOffset(private val leftX: Float, private val topY: Float, private val density: Density) : (Density) -> IntOffset {
    override fun invoke(offset: Density): IntOffset {
        // At density 2.5, 40dp is 100px, so topY 300 gives y 200.
        return IntOffset(leftX.roundToInt(), (topY - with(density) { 40.dp.toPx() }).roundToInt())
    }
}
