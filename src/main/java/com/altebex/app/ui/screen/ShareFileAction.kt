package com.altebex.app.ui.screen

import android.content.Context
import com.altebex.app.data.HistoryStore

/**
 * Defers to HistoryScreen's shareFile with the captured context and record.
 */
class ShareFileAction(
    private val rec: HistoryStore.Record,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        shareFile(this.context, this.rec)
    }
}
