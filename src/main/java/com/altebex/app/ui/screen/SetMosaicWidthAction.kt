/*
 * Callable that passes each width it receives, along with the shared width state, to
 * setMosaicWidth.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

/** 切换局部打码笔宽度 */
internal class SetMosaicWidthAction(
    private val mosaicWidth: MutableState<Float>,
) : (Float) -> Unit {
    override fun invoke(width: Float) = setMosaicWidth(mosaicWidth, width)
}
