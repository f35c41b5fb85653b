/*
 * Opens the generated PDF in an external viewer through a FileProvider content uri, granting the
 * receiving app read permission on it.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

internal class OpenPdfAction(private val context: Context, private val generatedFile: MutableState<File?>) : () -> Unit {
    override fun invoke() {
        val authority = "${context.packageName}.fileprovider"
        // generatedFile must be non-null here; the !! throws otherwise, outside the try below.
        val uri = FileProvider.getUriForFile(context, authority, getGeneratedFile(generatedFile)!!)
        val i = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            // Without this flag the viewer could not read the content uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // A failure to start a PDF viewer is told in a toast.
        try {
            context.startActivity(i)
        } catch (e: Exception) {
            Toast.makeText(context, "无法打开文件：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
