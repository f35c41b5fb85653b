/*
 * Shares the generated PDF through a system chooser, sending a FileProvider content uri with read
 * access granted, and shows a toast if the chooser cannot start.
 */
package com.altebex.app.ui.screen

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

internal class SharePdfAction(private val context: Context, private val generatedFile: MutableState<File?>) : () -> Unit {
    override fun invoke() {
        val authority = "${context.packageName}.fileprovider"
        // Throws if generatedFile is null, before the try below.
        val uri = FileProvider.getUriForFile(context, authority, getGeneratedFile(generatedFile)!!)
        val i = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Putting the uri in clipData lets the read grant flag apply to it for the receiving
            // app.
            clipData = ClipData.newRawUri("pdf", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            context.startActivity(Intent.createChooser(i, "分享PDF到微信/聊天软件"))
        } catch (e: Exception) {
            Toast.makeText(context, "无法分享", Toast.LENGTH_SHORT).show()
        }
    }
}
