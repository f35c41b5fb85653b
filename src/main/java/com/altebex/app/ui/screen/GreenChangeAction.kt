package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class GreenChangeAction(private val gg: MutableState<Int>) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        // Fractional slider values drop their fraction, so 99.99 becomes 99.
        gg.value = p1.toInt()
    }
}
