/*
 * Runs one server recognition with boxes on a bitmap and reports progress, result or error through
 * the caller's Compose states. It first clears the old text and error and turns box mode off. It
 * then hands the client an OcrBoxBaseCapture that writes boxBase and boxImageSize. Returned blocks
 * become unselected OcrBlockUi entries, and box mode is enabled only if at least one block came
 * back. Other failures are logged and turned into a message, and recognizing is reset on every
 * exit path.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import com.altebex.app.data.ServerOcrClient
import com.altebex.app.util.CrashLogger
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

suspend fun runBoxRecognize(
        context: Context,
        bmp: Bitmap,
        recognizing: MutableState<Boolean>,
        resultText: MutableState<String>,
        error: MutableState<String>,
        boxMode: MutableState<Boolean>,
        boxBase: MutableState<Bitmap?>,
        boxImageSize: MutableState<IntSize>,
        boxes: MutableState<List<OcrBlockUi>>
) {
    recognizing.value = true
    resultText.value = ""
    error.value = ""
    boxMode.value = false
    try {
        val result = ServerOcrClient.recognizeWithBoxes(context, bmp, OcrBoxBaseCapture(boxBase, boxImageSize))
        if (result.blocks.isEmpty()) {
            error.value = "未识别到文字区域。请换一张更清晰的图。"
        } else {
            boxes.value = result.blocks.map { OcrBlockUi(it.bounds, it.text, selected = false) }
            boxMode.value = true
        }
    } catch (e: CancellationException) {
        throw e   // leaving the screen is no failure
    } catch (e: Throwable) {
        CrashLogger.write(context, e)
        // Unknown host and refused connection share one network message, and a timeout gets its
        // own. Any other exception shows its message, or its class name when the message is null.
        error.value =
                when {
                    e is UnknownHostException || e is ConnectException ->
                            "无法连接服务器，请检查网络后重试"
                    e is SocketTimeoutException -> "服务器识别超时，请重试（或换网络）"
                    else -> "识别失败：" + (e.message ?: e.javaClass.simpleName)
                }
    } finally {
        recognizing.value = false
    }
}
