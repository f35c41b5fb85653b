/*
 * Slider callback storing the temporary size as an Int, truncating, so 12.7 becomes 12.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class TmpSizeChangeAction(
    private val tmpSize: MutableState<Int>
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        tmpSize.value = value.toInt()
    }
}
