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
            this.renameIndex.value,
            this.newName.value,
        )
        if (err.length == 0) {
            // Reloads the list from the store so the renamed entry appears.
            this.records.value = HistoryStore.getAll(this.context)
            this.showRename.value = false
            // Re-reads the viewed record at viewingIndex so the detail shows the new name. If the
            // index no longer fits the list, the current viewing value is written
            // back unchanged.
            val record: HistoryStore.Record? = this.records.value.getOrNull(
                this.viewingIndex.value,
            )
            if (record == null) {
                this.viewing.value = this.viewing.value
            } else {
                this.viewing.value = record
            }
        } else {
            this.renameMsg.value = err
        }
    }
}
