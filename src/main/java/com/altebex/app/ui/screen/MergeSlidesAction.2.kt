package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

/** 合并全部页为一张长图（垂直拼接），作为一页PPT使用 */
private class MergeSlidesAction(private val slides: MutableState<List<PptSlide>>,
                        private val selected: MutableState<Int>,
                        private val generatedFile: MutableState<java.io.File?>,
                        private val showMerge: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
            val merged = mergeVertical(slides.value.map { it.bmp })
            // On null from mergeVertical the slides stay unchanged, but the dialog still closes.
            if (merged != null) {
                slides.value = listOf(PptSlide(merged))
                // The old file no longer matches the slides, so it is dropped.
                selected.value = 0; generatedFile.value = null
            }
            showMerge.value = false
    }
}
