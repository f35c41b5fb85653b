/*
 * Click handler that marks the slide at its captured index as selected, without checking the
 * range.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class SelectSlideAction(
    private val index: Int,
    private val selected: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selected.value = index
    }
}
