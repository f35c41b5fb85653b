/*
 * Applies one gesture step by multiplying the scale by the zoom factor and adding the pan to the
 * offset.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class ZoomPanGesture(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) : (Float, Offset, Float) -> Unit {
    override fun invoke(
        zoom: Float,
        pan: Offset,
        gestureRotation: Float,
    ) {
        // The scale is kept within 1 to 6, so scale 5 with zoom 1.5 gives 7.5, clamped to 6.
        scale.value = (scale.value * zoom).coerceIn(1f, 6f)
        offset.value = offset.value + pan
    }
}
