/*
 * Reads a PDF from a content URI into memory, sends the bytes to CloudApi.pdfToWord, and reports
 * the outcome through three Compose states. A success publishes the file, sets a message and
 * records a history entry. The finally block clears the converting flag on every path.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.altebex.app.data.CloudApi
import com.altebex.app.data.HistoryStore
import java.io.File

suspend fun convertToWord(
    context: Context,
    uri: Uri,
    converting: MutableState<Boolean>,
    message: MutableState<String>,
    resultFile: MutableState<File?>
) {
    try {
        val inputStream = context.contentResolver.openInputStream(uri)
        // pdfBytes is null only when openInputStream returned null.
        val pdfBytes = inputStream?.use { it.readBytes() }
        if (pdfBytes == null) {
            converting.value = false
            message.value = "文件读取失败"
        } else {
            // A millisecond timestamp in the base name keeps repeated conversions from sharing a
            // name.
            val out = CloudApi.pdfToWord(context, pdfBytes, "转换结果_${System.currentTimeMillis()}")
            if (out != null) {
                resultFile.value = out
                message.value = "Word 已生成"
                HistoryStore.add(context, "Word", out.name, out.absolutePath)
            } else {
                message.value = "转换失败，请重试"
            }
        }
    } catch (e: Exception) {
        // Catches failures from reading, the cloud call or the history write.
        message.value = "错误：${e.message}"
    } finally {
        converting.value = false
    }
}
