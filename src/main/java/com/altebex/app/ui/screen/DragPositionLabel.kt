/*
 * Row content that labels the drag handle with the current position as whole percentages.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class DragPositionLabel(private val tmpX: MutableState<Float>, private val tmpY: MutableState<Float>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Fractions are scaled by 100 and truncated, so tmpX 0.456 and tmpY 0.5 show as 45% and
        // 50%.
        Text("✋ 拖动定位 (${(tmpX.value * 100).toInt()}%, ${(tmpY.value * 100).toInt()}%)", fontSize = 13.sp)
    }
}
