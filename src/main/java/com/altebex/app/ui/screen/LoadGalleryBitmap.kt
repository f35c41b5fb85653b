/*
 * Loads an image from a content URI through PdfUtils.loadBitmapCapped and puts it into the
 * screen's Compose states, or sets an error message if loading fails.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.altebex.app.util.PdfUtils

internal suspend fun loadGalleryBitmap(
    context: Context,
    uri: Uri,
    errorState: MutableState<String>,
    pendingBitmapState: MutableState<Bitmap?>,
    bitmapState: MutableState<Bitmap?>,
    resultTextState: MutableState<String>,
    boxModeState: MutableState<Boolean>,
    autoBoxState: MutableState<Boolean>
) {
    // Cleared first so an earlier failure does not stay beside a new image.
    errorState.value = ""
    try {
        val bmp = PdfUtils.loadBitmapCapped(context, uri)
        if (bmp != null) {
            // The new image drops old result text, leaves box mode and turns automatic boxing on.
            pendingBitmapState.value = bmp
            bitmapState.value = bmp
            resultTextState.value = ""
            boxModeState.value = false
            autoBoxState.value = true
        } else {
            // A null bitmap changes no state except the error.
            errorState.value = "\u56fe\u7247\u8bfb\u53d6\u5931\u8d25"
        }
    } catch (e: Exception) {
        errorState.value = "\u56fe\u7247\u8bfb\u53d6\u5931\u8d25\uff1a" + e.message
    }
}
