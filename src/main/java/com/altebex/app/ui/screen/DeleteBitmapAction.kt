/*
 * Drops the bitmap at the given position from the shared list state; an out-of-range index keeps
 * every element.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

class DeleteBitmapAction(
    private val bitmapsState: MutableState<List<Bitmap>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        setBitmaps(bitmapsState, getBitmaps(bitmapsState).filterIndexed { i, _ -> i != index })
}
}
