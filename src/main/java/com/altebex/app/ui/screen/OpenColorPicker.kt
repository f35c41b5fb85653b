/*
 * Opens the color picker by setting showColorPicker to true.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class OpenColorPicker(private val showColorPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowColorPicker(showColorPicker, true)
    }
}
