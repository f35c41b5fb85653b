/*
 * Holds the image geometry and the shared states so that a pointerInput block can run detect. That
 * call suspends in detectDragGestures and passes each drag step to a DragHandler built from the
 * same values.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

class PointerDragGesture(
    private val imgLeft: Float,
    private val imgWpx: Float,
    private val imgTop: Float,
    private val imgHpx: Float,
    private val editMode: MutableState<Boolean>,
    private val offset: MutableState<Offset>,
    private val pos: MutableState<Offset>
) {
    suspend fun PointerInputScope.detect() {
        detectDragGestures(
            onDrag = DragHandler(imgLeft, imgWpx, imgTop, imgHpx, editMode, offset, pos)
        )
    }
}
