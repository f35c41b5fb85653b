/*
 * A no-argument callback that stores its fixed color into the drawColor state.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class SetDrawColorAction(
    val c: Int,
    val drawColor: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        drawColor.value = c
    }
}
