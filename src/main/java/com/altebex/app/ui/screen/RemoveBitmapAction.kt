/*
 * Writes back the shared bitmap list without the element at the given position; an out-of-range
 * index keeps every element.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

class RemoveBitmapAction(
    private val bitmapsState: MutableState<List<Bitmap>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        setBitmaps(bitmapsState, getBitmaps(bitmapsState).filterIndexed { i, _ -> i != index })
}
}
