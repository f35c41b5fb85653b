package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class TmpSizeChangeAction(
    private val tmpSize: MutableState<Int>
) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        // Slider floats are truncated toward zero, so 12.9 stores 12.
        tmpSize.value = p1.toInt()
    }
}
