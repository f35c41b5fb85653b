package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class BlueChangeAction(private val bb: MutableState<Int>) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        // Stores the integer part only, so 0.5 becomes 0.
        bb.value = p1.toInt()
    }
}
