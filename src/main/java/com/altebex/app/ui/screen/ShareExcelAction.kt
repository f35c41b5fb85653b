/*
 * A callable that sends resultFile as an xlsx attachment through the system chooser, using a
 * FileProvider content URI with read permission granted to the chosen app.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

internal class ShareExcelAction(
    private val context: Context,
    private val resultFile: MutableState<File?>
) : () -> Unit {
    override fun invoke() {
        val uri = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", resultFile.value!!
        )
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, "分享Excel到微信/聊天软件"))
    }
}
