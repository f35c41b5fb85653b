/*
 * Swaps the bitmap at a position with the one before it, then passes null to both file setters.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.File

class MoveBitmapUpAction(
    private val index: Int,
    private val bitmapsState: MutableState<List<Bitmap>>,
    private val generatedFileState: MutableState<File?>,
    private val pptFileState: MutableState<File?>
) : () -> Unit {
    override fun invoke() {
        // Index 0 has no predecessor, so it does nothing; e.g. index 2 in [A, B, C] gives [A, C,
        // B], and an index past the end throws.
        if (index > 0) {
            val mutableList = getBitmaps(bitmapsState).toMutableList()
            val tmp = mutableList[index]
            mutableList[index] = mutableList[index - 1]
            mutableList[index - 1] = tmp
            setBitmaps(bitmapsState, mutableList)
            setGeneratedFile(generatedFileState, null)
            setPptFile(pptFileState, null)
        }
}
}
