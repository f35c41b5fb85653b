package com.altebex.app.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.altebex.app.data.HistoryStore

class RenameRecordAction(
    private val context: Context,
    private val renameIndex: MutableState<Int>,
    private val newName: MutableState<String>,
    private val records: MutableState<List<HistoryStore.Record>>,
    private val showRename: MutableState<Boolean>,
    private val viewingIndex: MutableState<Int>,
    private val viewing: MutableState<HistoryStore.Record?>,
    private val renameMsg: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // An empty string from rename means success. Any other text becomes the rename message,
        // and the dialog stays open.
        val err: String = HistoryStore.rename(
            this.context,
            `HistoryScreen$lambda$16`(this.renameIndex),
            `HistoryScreen$lambda$27`(this.newName),
        )
        if (err.length == 0) {
            // Reloads the list from the store so the renamed entry appears.
            `HistoryScreen$lambda$2`(
                this.records,
                HistoryStore.getAll(this.context),
            )
            `HistoryScreen$lambda$14`(
                this.showRename,
                false,
            )
            // Re-reads the viewed record at viewingIndex so the detail shows the new name. If the
            // index no longer fits the list, the value from `HistoryScreen$lambda$7` is written
            // back unchanged.
            val record: HistoryStore.Record? = `HistoryScreen$lambda$1`(this.records).getOrNull(
                `HistoryScreen$lambda$10`(this.viewingIndex),
            )
            val state: MutableState<HistoryStore.Record?> = this.viewing
            if (record == null) {
                `HistoryScreen$lambda$8`(
                    state,
                    `HistoryScreen$lambda$7`(this.viewing),
                )
            } else {
                `HistoryScreen$lambda$8`(
                    state,
                    record,
                )
            }
        } else {
            `HistoryScreen$lambda$31`(
                this.renameMsg,
                err,
            )
        }
    }
}
