/*
 * Same as ShowRenameAction: targets the currently viewed record's index for renaming, then sets
 * showRename so the dialog appears.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class ShowRenameAction2(
    private val viewingIndex: MutableState<Int>,
    private val renameIndex: MutableState<Int>,
    private val showRename: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        this.renameIndex.value = this.viewingIndex.value
        this.showRename.value = true
    }
}
