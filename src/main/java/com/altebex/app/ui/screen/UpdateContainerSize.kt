package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

// Stores the measured size of the preview container
class UpdateContainerSize(
    private val containerSize: MutableState<IntSize>
) : (IntSize) -> Unit {

    override fun invoke(size: IntSize) {
        // Readers of containerSize recompose when a different size is stored.
        containerSize.value = size
    }
}
