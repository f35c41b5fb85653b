/*
 * Callable that sets the mosaic kind state to the kind fixed at construction.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

/** 切换局部打码类型 */
internal class SetMosaicKindAction(
    private val kind: Int,
    private val mosaicKind: MutableState<Int>,
) : () -> Unit {
    override fun invoke() = setMosaicKind(mosaicKind, kind)
}
