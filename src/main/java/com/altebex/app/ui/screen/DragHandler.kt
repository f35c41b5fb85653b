/*
 * Serves as the onDrag callback. Each drag step is consumed first. It is then either added to the
 * shared pan offset, or turned into a fraction from 0 to 1 of the image rectangle given at
 * construction.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

// Drag either pans the image or, in edit mode, moves the text anchor (relative to the image)
class DragHandler(
    private val imgLeft: Float,
    private val imgWpx: Float,
    private val imgTop: Float,
    private val imgHpx: Float,
    private val editMode: MutableState<Boolean>,
    private val offset: MutableState<Offset>,
    private val pos: MutableState<Offset>
) : (PointerInputChange, Offset) -> Unit {

    override fun invoke(change: PointerInputChange, delta: Offset) {
        change.consume()
        if (!editMode.value) {
            offset.value = offset.value + Offset(delta.x, delta.y)
        } else {
            // Example: with imgLeft 100 and imgWpx 400, a finger at x 300 gives 0.5, and a finger
            // left of the image is clamped to 0.
            val nx = ((change.position.x - imgLeft) / imgWpx).coerceIn(0f, 1f)
            val ny = ((change.position.y - imgTop) / imgHpx).coerceIn(0f, 1f)
            pos.value = Offset(nx, ny)
        }
    }
}
