/*
 * Fills screen state for a picked image: a preview bitmap from PdfUtils.loadBitmap, the raw bytes
 * kept as pendingBytes, and a cleared message and result file.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.altebex.app.util.PdfUtils
import java.io.File

internal suspend fun loadPickedImage(
    context: Context,
    uri: Uri,
    preview: MutableState<Bitmap?>,
    pendingBytes: MutableState<ByteArray?>,
    message: MutableState<String>,
    resultFile: MutableState<File?>
) {
    preview.value = PdfUtils.loadBitmap(context, uri, 1600)
    // This is null if the resolver returns no stream, and use closes the stream even when reading
    // throws.
    pendingBytes.value = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    message.value = ""; resultFile.value = null
}
