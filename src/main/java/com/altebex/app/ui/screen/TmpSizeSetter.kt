/*
 * Copies each float it receives, unchanged, into the temporary size state.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class TmpSizeSetter(
    private val tmpSizeF: MutableState<Float>,
) : (Float) -> Unit {
    override fun invoke(it: Float) {
        tmpSizeF.value = it
    }
}
