/*
 * Wipes all stored history and resets screen state together: clears the store, empties the shown
 * list, then closes the clear-confirmation dialog.
 */
package com.altebex.app.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.altebex.app.data.HistoryStore

class ClearHistoryAction(
    private val context: Context,
    private val records: MutableState<List<HistoryStore.Record>>,
    private val showClearConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        HistoryStore.clear(this.context)
        this.records.value = emptyList()
        this.showClearConfirm.value = false
    }
}
