/*
 * Click handler that also opens the color picker by setting the same kind of flag.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class OpenColorPickerAltAction(private val showColorPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showColorPicker.value = true
    }
}
