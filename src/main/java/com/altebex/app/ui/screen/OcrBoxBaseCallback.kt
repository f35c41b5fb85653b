/*
 * Stores each base bitmap it receives and records that bitmap's pixel width and height as the box
 * image size.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal class OcrBoxBaseCallback(
    private val boxBaseState: MutableState<Bitmap?>,
    private val boxImageSizeState: MutableState<IntSize?>
) : (Bitmap) -> Unit {
    override fun invoke(base: Bitmap) {
        boxBaseState.value = base
        boxImageSizeState.value = IntSize(base.width, base.height)
    }
}
