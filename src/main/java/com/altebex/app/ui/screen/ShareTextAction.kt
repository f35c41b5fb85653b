/*
 * Shares a record's content as plain text: builds an ACTION_SEND intent carrying it in EXTRA_TEXT
 * and launches it through a system chooser so the user picks the target app.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.content.Intent
import com.altebex.app.data.HistoryStore

class ShareTextAction(
    private val context: Context,
    private val rec: HistoryStore.Record
) : () -> Unit {
    override fun invoke() {
        val send: Intent = Intent("android.intent.action.SEND").setType("text/plain").putExtra(
            "android.intent.extra.TEXT",
            this.rec.content,
        )
        this.context.startActivity(
            Intent.createChooser(
                send,
                "分享识别结果",
            )
        )
    }
}
