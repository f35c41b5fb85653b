package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Hands the chosen relative position back to the caller
class ConfirmPosition(
    private val onDone: (Float, Float) -> Unit,
    private val pos: MutableState<Offset>
) : () -> Unit {

    override fun invoke() {
        // The values are fractions of the image size, as set by the drag handler.
        onDone(pos.value.x, pos.value.y)
    }
}
