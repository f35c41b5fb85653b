/*
 * Writes a float into the green state as an Int, truncating toward zero.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class GreenSetter(
    private val green: MutableState<Int>,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        green.value = v.toInt()
    }
}
