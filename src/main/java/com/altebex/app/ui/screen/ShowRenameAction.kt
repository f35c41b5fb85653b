package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

/**
 * Copies the viewed index into renameIndex before showing the dialog, so the dialog targets that
 * record.
 */
class ShowRenameAction(
    private val viewingIndex: MutableState<Int>,
    private val renameIndex: MutableState<Int>,
    private val showRename: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val record: Int = `HistoryScreen$lambda$10`(
            this.viewingIndex,
        )
        `HistoryScreen$lambda$17`(
            this.renameIndex,
            record,
        )
        `HistoryScreen$lambda$14`(
            this.showRename,
            true,
        )
    }
}
