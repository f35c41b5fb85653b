/*
 * Loads a just-captured photo into the OCR screen's state. A decoded bitmap fills both the pending
 * and displayed slots, clears old result text, and switches box mode off and auto-box on. A null
 * bitmap or an exception sets an error message instead. In every case, the finally block deletes
 * the photo and clears the pending URI.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.altebex.app.util.PdfUtils

internal fun OcrScreenTakePicture(context: Context, uri: Uri, errorState: MutableState<String>, pendingBitmapState: MutableState<Bitmap?>, bitmapState: MutableState<Bitmap?>, resultTextState: MutableState<String>, boxModeState: MutableState<Boolean>, autoBoxState: MutableState<Boolean>, pendingPhotoUriState: MutableState<Uri?>) {
            // Cleared first so an error from an earlier attempt does not linger.
            errorState.value = ""
            try {
                    try {
                        val bmp: Bitmap? = PdfUtils.loadBitmapCapped(context, uri)
                        if (bmp != null) {
                                            pendingBitmapState.value = bmp
                                            bitmapState.value = bmp
                                            resultTextState.value = ""
                                            errorState.value = ""
                                            boxModeState.value = false
                                            autoBoxState.value = true
                        } else {
                                            errorState.value = "拍照图片读取失败，请重试"
                        }
                    } catch (e: Exception) {
                                            errorState.value = "拍照图片读取失败：" + e.message
                    }
            } finally {
                // The captured photo is only a temporary file; always remove it
                try {
                    // Delete failures are ignored so the pending URI is still reset below.
                    context.contentResolver.delete(uri, null, null)
                } catch (e: Exception) { }
                        pendingPhotoUriState.value = null
            }
}
