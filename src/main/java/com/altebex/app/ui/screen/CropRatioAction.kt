/*
 * Sets the crop ratio code, then recomputes the current page's four crop edges.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

/** 切换裁剪比例后，立即按新比例重算裁剪框 */
internal class CropRatioAction(
    private val ratio: Int,
    private val cropRatio: MutableState<Int>,
    private val cur: EditablePage,
    private val cropR: MutableState<Float>, private val cropL: MutableState<Float>,
    private val cropB: MutableState<Float>, private val cropT: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        // This must run first so that the recompute reads the new ratio through the shared
        // cropRatio state.
        setCropRatio(cropRatio, ratio)
        applyCropRatio(cur, cropR, cropL, cropB, cropT, cropRatio)
    }
}
