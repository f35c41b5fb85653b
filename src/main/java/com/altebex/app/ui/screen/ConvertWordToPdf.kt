/*
 * Reads a picked Word document, sends its bytes to CloudApi for PDF conversion, and reports the
 * outcome through Compose state the caller observes.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.altebex.app.data.CloudApi
import com.altebex.app.data.HistoryStore
import java.io.File

suspend fun convertWordToPdf(
    context: Context, uri: Uri,
    converting: MutableState<Boolean>, message: MutableState<String>,
    resultFile: MutableState<File?>
) {
    // Every exit, including the early return and caught exceptions, passes through finally, which
    // clears converting.
    try {
        // A null stream leaves bytes null, and the whole document is held in memory.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        if (bytes == null) { message.value = "文件读取失败"; return }
        val f = CloudApi.wordToPdf(context, bytes, "转换结果_${System.currentTimeMillis()}")
        if (f != null) {
            resultFile.value = f; message.value = "PDF 已生成"
            HistoryStore.add(context, "PDF", f.name, f.absolutePath)
        } else { message.value = "转换失败，请重试" }
    } catch (e: Exception) { message.value = "错误：${e.message}" }
    finally { converting.value = false }
}
