/*
 * Runs whole-image server OCR on a bitmap and updates the screen's Compose states before, during
 * and after the call. It sets the running flag and clears old text, error and box mode. Then it
 * calls ServerOcrClient.recognizeAndSave and shows either the text or an error. Non-blank text is
 * also added to HistoryStore, and a toast is shown when a saved path comes back.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.altebex.app.data.HistoryStore
import com.altebex.app.data.ServerOcrClient
import com.altebex.app.util.CrashLogger
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

internal suspend fun recognizeAndSaveOcr(
    context: Context,
    bitmap: Bitmap,
    recognizingState: MutableState<Boolean>,
    resultTextState: MutableState<String>,
    errorState: MutableState<String>,
    boxModeState: MutableState<Boolean>
) {
    // Reset before the call, so a previous run's text or error is not shown while this one runs.
    recognizingState.value = true
    resultTextState.value = ""
    errorState.value = ""
    boxModeState.value = false
    try {
        val result = ServerOcrClient.recognizeAndSave(
            context = context,
            bitmap = bitmap
        )
        // Set even when blank, so a blank result shows empty text together with the error below.
        resultTextState.value = result.text
        if (result.text.isBlank()) {
            errorState.value = "\u672a\u8bc6\u522b\u5230\u6587\u5b57\u3002\u8bf7\u6362\u4e00\u5f20\u66f4\u6e05\u6670\u7684\u56fe\uff0c\u6216\u4f7f\u7528\u300c\ud83c\udfaf \u6846\u9009\u8bc6\u522b\u300d\u9009\u53d6\u5c40\u90e8\u3002"
        } else {
            val savedPath = result.savedPath
            // No toast without a saved path, but the history entry below is still written.
            if (savedPath != null) {
                Toast.makeText(context, "\u8bc6\u522b\u5b8c\u6210\uff0c\u5df2\u4fdd\u5b58\u5230\u624b\u673a\u4e0b\u8f7d\uff1a" + savedPath, Toast.LENGTH_LONG).show()
            }
            HistoryStore.add(
                context = context,
                type = "\u8bc6\u522b",
                fileName = if (savedPath == null || savedPath.isBlank()) "\u8bc6\u522b_" + System.currentTimeMillis() else savedPath,
                content = result.text
            )
        }
    } catch (e: CancellationException) {
        throw e   // leaving the screen is no failure
    } catch (e: Throwable) {
        // Every non-cancellation failure is logged before it is mapped to a message.
        CrashLogger.write(context, e)
        // Unknown host and refused connection share one message, and timeouts get another. Any
        // other error shows its own message, or its class name when the message is null.
        errorState.value = when (e) {
            is UnknownHostException, is ConnectException -> "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5"
            is SocketTimeoutException -> "\u670d\u52a1\u5668\u8bc6\u522b\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5\uff08\u6216\u6362\u7f51\u7edc\uff09"
            else -> "\u8bc6\u522b\u5931\u8d25\uff1a" + (e.message ?: e.javaClass.simpleName)
        }
    } finally {
        // Runs after success, failure and cancellation alike, so the running flag is cleared in
        // every case.
        recognizingState.value = false
    }
}
