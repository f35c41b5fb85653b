package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Clears all drag, resize and crop gesture state at once; being a () -> Unit, it can be passed as
 * a plain callback.
 */
internal class ResetDragState(
    private val currentStrokeDelegate: MutableState<StrokeObj?>,
    private val dragActiveDelegate: MutableState<Boolean>,
    private val dragAnchorDelegate: MutableState<Offset?>,
    private val resizeHandleDelegate: MutableState<Int?>,
    private val resizeStartDelegate: MutableState<Offset?>,
    private val cropDragHandleDelegate: MutableState<Int?>,
    private val draggingCropDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Handles and anchors go to null and both flags to false, so the next gesture starts with
        // no leftovers.
        currentStrokeDelegate.value = null
        dragActiveDelegate.value = false
        dragAnchorDelegate.value = null
        resizeHandleDelegate.value = null
        resizeStartDelegate.value = null
        cropDragHandleDelegate.value = null
        draggingCropDelegate.value = false
    }
}
