/*
 * Restores the zoom state to its starting point: scale back to 1 and no pan offset.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ResetZoomAction(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) : () -> Unit {
    override fun invoke() {
        scale.value = 1f
        offset.value = Offset.Zero
    }
}
