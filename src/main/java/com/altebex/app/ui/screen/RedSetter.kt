/*
 * Writes a float into the red state as an Int, truncating toward zero.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class RedSetter(
    private val red: MutableState<Int>,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        red.value = v.toInt()
    }
}
