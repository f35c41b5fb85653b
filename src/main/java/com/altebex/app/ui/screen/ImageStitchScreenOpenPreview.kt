/*
 * Opens the preview only when at least one bitmap exists; with an empty list it sets the shared
 * message instead and leaves the preview closed.
 */
package com.altebex.app.ui.screen

internal class ImageStitchScreenOpenPreview(private val bitmaps: androidx.compose.runtime.MutableState<List<android.graphics.Bitmap>>, private val message: androidx.compose.runtime.MutableState<String?>, private val showPreview: androidx.compose.runtime.MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        if (bitmaps.value.isEmpty()) {
            message.value = "请先添加图片"
        } else {
            showPreview.value = true
        }
    }
}
