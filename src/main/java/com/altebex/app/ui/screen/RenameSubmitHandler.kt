/*
 * Stores each edited name into one state and resets the rename message state to empty.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

private class RenameSubmitHandler(
    private val newNameState: MutableState<String>,
    private val renameMsgState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        newNameState.value = it
        // Every keystroke clears the earlier rename message, so stale feedback disappears once
        // input changes.
        renameMsgState.value = ""
    }
}
