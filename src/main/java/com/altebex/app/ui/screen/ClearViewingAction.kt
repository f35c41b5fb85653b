/*
 * Closes the record detail view by setting the viewed record back to null.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import com.altebex.app.data.HistoryStore

class ClearViewingAction(
    private val viewing: MutableState<HistoryStore.Record?>
) : () -> Unit {
    override fun invoke() {
        this.viewing.value = null
    }
}
