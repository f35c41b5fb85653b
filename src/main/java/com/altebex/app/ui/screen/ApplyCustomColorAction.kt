/*
 * Commits the custom color from the three channel states: packs them into one opaque ARGB int,
 * copies it into the pending color, then closes the picker.
 */
package com.altebex.app.ui.screen

import android.graphics.Color
import androidx.compose.runtime.MutableState

internal class ApplyCustomColorAction(
    private val red: MutableState<Int>,
    private val green: MutableState<Int>,
    private val blue: MutableState<Int>,
    private val pickedCustom: MutableState<Int>,
    private val tmpColor: MutableState<Int>,
    private val showColorPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        pickedCustom.value = Color.rgb(red.value, green.value, blue.value)
        // Reads pickedCustom after it is set, so both states hold the same packed color.
        tmpColor.value = pickedCustom.value
        showColorPicker.value = false
    }
}
