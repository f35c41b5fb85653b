/*
 * Opens the detail view for one record, storing both the record and its list index;
 * ShowRenameAction later copies that index as the rename target.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import com.altebex.app.data.HistoryStore

class ViewRecordAction(
    private val record: HistoryStore.Record,
    private val index: Int,
    private val viewing: MutableState<HistoryStore.Record?>,
    private val viewingIndex: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        this.viewing.value = this.record
        this.viewingIndex.value = this.index
    }
}
