package com.altebex.app.ui.screen

import android.content.Context
import com.altebex.app.data.HistoryStore

/**
 * Defers to HistoryScreen's openFile with the captured context and record.
 */
class OpenFileAction(
    private val rec: HistoryStore.Record,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        openFile(this.context, this.rec)
    }
}
