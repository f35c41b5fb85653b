package com.altebex.app.ui.screen

internal class ImageStitchScreenPreviewAction(private val textContentDelegate: androidx.compose.runtime.MutableState<String>, private val textPosDelegate: androidx.compose.runtime.MutableState<Int>, private val textYDelegate: androidx.compose.runtime.MutableState<Float>, private val showPreviewDelegate: androidx.compose.runtime.MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        // The text position is only applied when there is non-blank text; the preview opens either
        // way.
        if (!textContentDelegate.value.isBlank()) {
            val position = textPosDelegate.value
            // Maps position to a vertical fraction: 0 gives 0.9, 1 gives 0.1, any other value
            // gives 0.5.
            val value = if (position != 0) when (position) {
                        1 -> 0.1f
                        else -> 0.5f
                    } else 0.9f
            textYDelegate.value = value
        }
        showPreviewDelegate.value = true
    }
}
