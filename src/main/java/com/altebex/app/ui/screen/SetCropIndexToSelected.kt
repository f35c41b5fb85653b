/*
 * Starts cropping on the selected page by copying selected into cropIndex, including -1 when none
 * is selected.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class SetCropIndexToSelected(private val selected: MutableState<Int>, private val cropIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        setCropIndex(cropIndex, getSelected(selected))
    }
}
