/*
 * Packs the red, green and blue states into one color int, copies it into both the custom and
 * temporary color states, then hides the picker.
 */
package com.altebex.app.ui.screen

import android.graphics.Color

import androidx.compose.runtime.MutableState

internal class ColorPickConfirm(
    private val red: MutableState<Int>,
    private val green: MutableState<Int>,
    private val blue: MutableState<Int>,
    private val pickedCustom: MutableState<Int>,
    private val tmpColor: MutableState<Int>,
    private val showColorPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Color.rgb gives a fully opaque color.
        pickedCustom.value = Color.rgb(red.value, green.value, blue.value)
        tmpColor.value = pickedCustom.value
        showColorPicker.value = false
    }
}
