/*
 * Runs server OCR that returns text blocks with bounds and turns them into selectable UI blocks
 * for a fullscreen box view. It resets the same states as whole-image recognition. It passes an
 * OcrBoxBaseCallback so the base bitmap and its size are stored through that callback. It then
 * either fills the block list and opens fullscreen mode or sets an error. No history entry or
 * toast is written here.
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

internal suspend fun recognizeBoxesFullscreen(
    context: Context,
    bitmap: Bitmap,
    recognizingState: MutableState<Boolean>,
    resultTextState: MutableState<String>,
    errorState: MutableState<String>,
    boxModeState: MutableState<Boolean>,
    boxBaseState: MutableState<Bitmap?>,
    boxImageSizeState: MutableState<IntSize?>,
    boxesState: MutableState<List<OcrBlockUi>?>,
    fullscreenBoxState: MutableState<Boolean>
) {
    recognizingState.value = true
    resultTextState.value = ""
    errorState.value = ""
    boxModeState.value = false
    try {
        val result = ServerOcrClient.recognizeWithBoxes(
            context = context,
            bitmap = bitmap,
            onBase = OcrBoxBaseCallback(boxBaseState, boxImageSizeState)
        )
        // With no blocks, the old block list and fullscreen flag keep their values.
        if (result.blocks.isEmpty()) {
            errorState.value = "\u672a\u8bc6\u522b\u5230\u6587\u5b57\u533a\u57df\u3002\u8bf7\u6362\u4e00\u5f20\u66f4\u6e05\u6670\u7684\u56fe\u3002"
        } else {
            // Order is kept and every block starts unselected, so three server blocks give three
            // unselected UI blocks.
            boxesState.value = result.blocks.map { b ->
                OcrBlockUi(rect = b.bounds, text = b.text, selected = false)
            }
            // Set only after the list is filled, so fullscreen mode opens with blocks ready.
            fullscreenBoxState.value = true
        }
    } catch (e: CancellationException) {
        throw e   // leaving the screen is no failure
    } catch (e: Throwable) {
        CrashLogger.write(context, e)
        // Same mapping as whole-image recognition: network and refused-connection errors share one
        // message, timeouts another, and any other error shows its message or class name.
        errorState.value = when (e) {
            is UnknownHostException, is ConnectException -> "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5"
            is SocketTimeoutException -> "\u670d\u52a1\u5668\u8bc6\u522b\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5\uff08\u6216\u6362\u7f51\u7edc\uff09"
            else -> "\u8bc6\u522b\u5931\u8d25\uff1a" + (e.message ?: e.javaClass.simpleName)
        }
    } finally {
        // Cleared on every exit path, including cancellation.
        recognizingState.value = false
    }
}
