/*
 * Shows the preview, first setting the text overlay's vertical fraction from the position index
 * when text is non-blank: 0 gives 0.9, 1 gives 0.1, anything else 0.5.
 */
package com.altebex.app.ui.screen

internal class ImageStitchScreenPreviewAction(private val textContent: androidx.compose.runtime.MutableState<String>, private val textPos: androidx.compose.runtime.MutableState<Int>, private val textY: androidx.compose.runtime.MutableState<Float>, private val showPreview: androidx.compose.runtime.MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        if (!textContent.value.isBlank()) {
            textY.value = when (textPos.value) {
                0 -> 0.9f
                1 -> 0.1f
                else -> 0.5f
            }
        }
        // This runs even for blank text, in which case textY keeps whatever value it already had.
        showPreview.value = true
    }
}
