/*
 * Writes a float into the blue state as an Int, truncating toward zero (200.9 becomes 200).
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class BlueSetter(
    private val blue: MutableState<Int>,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        blue.value = v.toInt()
    }
}
