/*
 * Slider callback for the red channel; toInt truncates, so 63.5 becomes 63.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class RedChangeAction(private val red: MutableState<Int>) : (Float) -> Unit {
    override fun invoke(value: Float) {
        red.value = value.toInt()
    }
}
