/*
 * Sets showColorPicker to true; being private, it is reachable only from this file.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

private class OpenColorPickerAlt(private val showColorPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowColorPicker(showColorPicker, true)
    }
}
