package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class R2Setter(
    private val r2: MutableState<Int>,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        // toInt truncates toward zero, so 254.9 becomes 254, not 255.
        r2.value = v.toInt()
    }
}
