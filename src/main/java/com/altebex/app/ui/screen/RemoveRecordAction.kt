/*
 * Deletes the record at a fixed index from the store, then reloads the full list so the screen
 * shows the store's current contents.
 */
package com.altebex.app.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.altebex.app.data.HistoryStore

class RemoveRecordAction(
    private val context: Context,
    private val index: Int,
    private val records: MutableState<List<HistoryStore.Record>>
) : () -> Unit {
    override fun invoke() {
        HistoryStore.remove(this.context, this.index)
        this.records.value = HistoryStore.getAll(this.context)
    }
}
