/*
 * Stores each reported size into the shared container-size state, where layout transforms can read
 * it.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal class ContainerSizeListener(
    private val containerSize: MutableState<IntSize>,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        containerSize.value = size
    }
}
