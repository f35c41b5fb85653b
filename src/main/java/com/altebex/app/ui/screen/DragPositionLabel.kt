package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.TextUnitKt

internal class DragPositionLabel(private val tmpX: MutableState<Float>, private val tmpY: MutableState<Float>) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        val tmpX = tmpX
        val tmpY = tmpY
        val `$dirty` = p3
        // Skips re-emitting the label when the composer reports unchanged inputs and allows
        // skipping.
        if (`$dirty` and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -1435698602,
                    `$dirty`,
                    -1,
                    "com.altebex.app.ui.screen.ImageToPptScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ImageToPptScreen.kt:473)"
                )
            }
            // Positions are fractions shown as whole percents, truncated toward zero, so 0.456
            // shows as 45%.
            TextKt.Text__4IGK_g(
                "✋ 拖动定位 (${(tmpX.value * 100).toInt()}%, ${(tmpY.value * 100).toInt()}%)",
                null,
                0L,
                TextUnitKt.getSp(13),
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                p2,
                3072,
                0,
                0x1fff6
            )
            // Ends the trace only when tracing is in progress, matching the guarded start.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
