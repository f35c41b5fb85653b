/*
 * Slider callback for the blue channel; toInt truncates, so 127.9 becomes 127.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class BlueChangeAction(private val blue: MutableState<Int>) : (Float) -> Unit {
    override fun invoke(value: Float) {
        blue.value = value.toInt()
    }
}
