/*
 * A one-argument callback that writes each received width into the drawWidth state.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class SetDrawWidthAction(val drawWidth: MutableState<Float>) : (Float) -> Unit {
    override fun invoke(f: Float) {
        drawWidth.value = f
    }
}
