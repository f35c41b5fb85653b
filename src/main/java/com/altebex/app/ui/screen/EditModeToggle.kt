/*
 * Flips the edit mode state between true and false each call.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

private class EditModeToggle(
    private val editMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editMode.value = !editMode.value
    }
}
