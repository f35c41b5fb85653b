/*
 * Copies a record's content to the Compose clipboard as an annotated string, then shows a short
 * toast so the user sees the copy happened.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.altebex.app.data.HistoryStore

class CopyRecordAction(
    private val clipboard: ClipboardManager,
    private val rec: HistoryStore.Record,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        this.clipboard.setText(AnnotatedString(this.rec.content))
        Toast.makeText(this.context, "已复制", Toast.LENGTH_SHORT).show()
    }
}
