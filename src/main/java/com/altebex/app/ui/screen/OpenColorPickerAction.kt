/*
 * Click handler that opens the color picker by setting its shared visibility flag to true.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class OpenColorPickerAction(private val showColorPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showColorPicker.value = true
    }
}
