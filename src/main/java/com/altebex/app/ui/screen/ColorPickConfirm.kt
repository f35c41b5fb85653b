package com.altebex.app.ui.screen

import android.graphics.Color

import androidx.compose.runtime.MutableState

internal class ColorPickConfirm(
    private val r2: MutableState<Int>,
    private val g2: MutableState<Int>,
    private val b2: MutableState<Int>,
    private val pickedCustom: MutableState<Int>,
    private val tmpColor: MutableState<Int>,
    private val showColorPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Color.rgb packs the channels with alpha fixed at 255, so (255, 0, 0) becomes opaque red
        // 0xFFFF0000.
        pickedCustom.value = Color.rgb(r2.value, g2.value, b2.value)
        tmpColor.value = pickedCustom.value
        showColorPicker.value = false
    }
}
