/*
 * Flips the selected flag of the box at idx in a copied list and writes the new list back. An idx
 * outside the list throws IndexOutOfBoundsException.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class OcrScreenToggleBox(private val boxes: MutableState<List<OcrBlockUi>>) : (Int) -> Unit {
    override fun invoke(idx: Int) {
        val list = boxes.value.toMutableList()
        list[idx] = list[idx].copy(selected = ! list[idx].selected)
        boxes.value = list
    }
}
