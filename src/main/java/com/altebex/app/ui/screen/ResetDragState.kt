/*
 * Clears the drag, resize and crop-drag gesture state held in seven Compose MutableState holders,
 * and implements () -> Unit so it can be passed wherever a no-argument callback is expected.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ResetDragState(
    private val currentStroke: MutableState<StrokeObj?>,
    private val dragActive: MutableState<Boolean>,
    private val dragAnchor: MutableState<Offset?>,
    private val resizeHandle: MutableState<Int?>,
    private val resizeStart: MutableState<Offset?>,
    private val cropDragHandle: MutableState<Int?>,
    private val draggingCrop: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The nullable holders go back to null and the two Boolean flags to false.
        currentStroke.value = null
        dragActive.value = false
        dragAnchor.value = null
        resizeHandle.value = null
        resizeStart.value = null
        cropDragHandle.value = null
        draggingCrop.value = false
    }
}
