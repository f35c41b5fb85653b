/*
 * Closes the rename dialog by setting its visibility state to false.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class DismissRenameAction(
    private val showRename: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        this.showRename.value = false
    }
}
