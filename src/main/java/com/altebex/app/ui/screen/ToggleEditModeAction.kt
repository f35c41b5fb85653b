/*
 * Callable that flips the shared editMode flag each time it is invoked.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

private class ToggleEditModeAction(private val editMode: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { editMode.value = !editMode.value }
}
