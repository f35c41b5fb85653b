package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class RedChangeAction(private val rr: MutableState<Int>) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        // Truncates toward zero, so a slider value of 254.7 stores 254.
        rr.value = p1.toInt()
    }
}
