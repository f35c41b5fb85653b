package com.altebex.app.ui.screen

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.altebex.app.data.HistoryStore

/**
 * The item content of HistoryScreen's itemsIndexed: one HistoryRow per record.
 */
class LazyItemContent(
    private val items: List<HistoryStore.Record>,
    private val viewing: MutableState<HistoryStore.Record?>,
    private val viewingIndex: MutableState<Int>,
    private val context: Context,
    private val records: MutableState<List<HistoryStore.Record>>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val record: HistoryStore.Record = this.items[index]
        // The click action is re-created when the record or its index changes
        val onClick = remember(record, index) { ViewRecordAction(record, index, this.viewing, this.viewingIndex) }
        // The remove action is rebuilt on every composition and captures the current index.
        HistoryRow(record, onClick, RemoveRecordAction(this.context, index, this.records))
    }
}
