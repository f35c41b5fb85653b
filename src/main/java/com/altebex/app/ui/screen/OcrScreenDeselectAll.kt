/*
 * Clears the selected flag on all boxes, replacing the list only when at least one box was
 * selected.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class OcrScreenDeselectAll(private val boxes: MutableState<List<OcrBlockUi>>) : () -> Unit {
    override fun invoke() {
        val all = boxes.value
        if (all.any { it.selected }) boxes.value = all.map { it.copy(selected = false) }
    }
}
