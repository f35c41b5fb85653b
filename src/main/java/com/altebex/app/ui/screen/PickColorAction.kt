/*
 * Click handler that stores the preset color it was built with as the pending color.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class PickColorAction(
    private val c: Int,
    private val tmpColor: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        tmpColor.value = c
    }
}
