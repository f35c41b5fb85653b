/*
 * Two actions drive slide merging: the first opens the merge dialog only when at least two slides
 * exist and otherwise shows a toast; the second stacks all slide bitmaps vertically and replaces
 * the list with that single image.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class MergeSlidesAction(
    private val context: Context,
    private val slides: MutableState<List<PptSlide>>,
    private val showMerge: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (slides.value.size >= 2) showMerge.value = true
        else Toast.makeText(context, "需要至少2张图片才能拼接", Toast.LENGTH_SHORT).show()
    }
}

/** 合并全部页为一张长图（垂直拼接），作为一页PPT使用 */
internal class ConfirmMergeSlidesAction(private val slides: MutableState<List<PptSlide>>,
                        private val selected: MutableState<Int>,
                        private val generatedFile: MutableState<java.io.File?>,
                        private val showMerge: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
            val merged = mergeVertical(slides.value.map { it.bmp })
            // When mergeVertical returns null the slides are left unchanged.
            if (merged != null) {
                slides.value = listOf(PptSlide(merged))
                // Selection returns to 0, the only valid index in the one-slide list, and the
                // generated file is cleared.
                selected.value = 0; generatedFile.value = null
            }
            // Runs whether or not the merge succeeded, so the dialog always closes.
            showMerge.value = false
    }
}
