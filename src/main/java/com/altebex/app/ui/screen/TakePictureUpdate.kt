/*
 * Records a newly captured bitmap into shared Compose state: it becomes the preview, its
 * PdfUtils-encoded bytes become pending, and any earlier message and result file are cleared.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.altebex.app.util.PdfUtils
import java.io.File

internal fun updateAfterCapture(
    bmp: Bitmap,
    preview: MutableState<Bitmap?>,
    pendingBytes: MutableState<ByteArray?>,
    message: MutableState<String>,
    resultFile: MutableState<File?>,
) {
    preview.value = bmp
    pendingBytes.value = PdfUtils.bitmapToBytes(bmp)
    message.value = ""
    resultFile.value = null
}
