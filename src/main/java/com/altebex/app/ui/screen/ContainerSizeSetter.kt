/*
 * Stores each size it receives into the container size state, replacing the previous one.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

private class ContainerSizeSetter(
    private val containerSize: MutableState<IntSize>,
) : (IntSize) -> Unit {
    override fun invoke(it: IntSize) {
        containerSize.value = it
    }
}
