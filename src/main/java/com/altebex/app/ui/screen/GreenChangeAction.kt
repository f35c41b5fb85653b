/*
 * Slider callback for the green channel, truncating the float toward zero, so 200.8 becomes 200.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class GreenChangeAction(private val green: MutableState<Int>) : (Float) -> Unit {
    override fun invoke(value: Float) {
        green.value = value.toInt()
    }
}
