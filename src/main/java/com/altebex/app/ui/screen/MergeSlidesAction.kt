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
        // Merging needs at least two slides; with fewer, including none, it only shows a toast.
        if (slides.value.size >= 2) showMerge.value = true
        else Toast.makeText(context, "需要至少2张图片才能拼接", Toast.LENGTH_SHORT).show()
    }
}
