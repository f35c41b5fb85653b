package com.altebex.app.ui.screen

internal class ImageStitchScreenOpenPreview(private val bitmapsDelegate: androidx.compose.runtime.MutableState<List<android.graphics.Bitmap>>, private val messageDelegate: androidx.compose.runtime.MutableState<String?>, private val showPreviewDelegate: androidx.compose.runtime.MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        // With no images the preview is not opened and a message is set instead.
        if (bitmapsDelegate.value.isEmpty()) {
            messageDelegate.value = "请先添加图片"
        } else {
            showPreviewDelegate.value = true
        }
    }
}
