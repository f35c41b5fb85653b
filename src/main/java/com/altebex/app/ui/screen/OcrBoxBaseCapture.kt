/*
 * Callback that stores the bitmap it receives and records that bitmap's width and height as an
 * IntSize.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

class OcrBoxBaseCapture(private val boxBase: MutableState<Bitmap?>, private val boxImageSize: MutableState<IntSize>) : (Bitmap) -> Unit {
    override fun invoke(base: Bitmap) {
        boxBase.value = base
        boxImageSize.value = IntSize(base.width, base.height)
    }
}
