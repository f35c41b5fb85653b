package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Resets zoom and pan of the preview
class ResetTransform(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) : () -> Unit {

    /**
     * Back to 1x with no pan, which is the fitted, centred view.
     */
    override fun invoke() {
        scale.value = 1f
        offset.value = Offset.Zero
    }
}
