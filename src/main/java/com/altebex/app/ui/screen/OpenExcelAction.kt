/*
 * A callable that opens resultFile in another app as an xlsx spreadsheet, through a FileProvider
 * content URI with read permission granted to the receiving app.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

internal class OpenExcelAction(
    private val context: Context,
    private val resultFile: MutableState<File?>
) : () -> Unit {
    override fun invoke() {
        val uri = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", resultFile.value!!
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Failures, such as no app for this MIME type, are told in a toast.
        try { context.startActivity(intent) } catch (e: Exception) { Toast.makeText(context, "无法打开文件：${e.message}", Toast.LENGTH_SHORT).show() }
    }
}
