package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Applies a transform gesture: zoom is kept between 1x and 6x, rotation is ignored
class ZoomPan(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) : (Float, Offset, Float) -> Unit {

    override fun invoke(zoom: Float, pan: Offset, rotation: Float) {
        // Zoom is multiplicative: at 4x, a zoom of 2 gives 8, clamped to 6. Pinching out never
        // goes below 1x.
        val newScale = (scale.value * zoom).coerceIn(1f, 6f)
        scale.value = newScale
        offset.value = offset.value + Offset(pan.x, pan.y)
    }
}
