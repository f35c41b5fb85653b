/*
 * Swaps the bitmap at a position with the one after it in the shared list state, then passes null
 * to the generated-file and ppt-file setters. The last position is left unchanged.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.File

class MoveBitmapDownAction(
    private val index: Int,
    private val bitmapsState: MutableState<List<Bitmap>>,
    private val generatedFileState: MutableState<File?>,
    private val pptFileState: MutableState<File?>
) : () -> Unit {
    override fun invoke() {
        // The last index is a no-op, as index 0 is when moving up.
        if (index < getBitmaps(bitmapsState).lastIndex) {
        // A copy is edited and written back whole, not changed in place; e.g. index 1 in [A, B, C]
        // gives [A, C, B].
        val mutableList = getBitmaps(bitmapsState).toMutableList()
        val tmp = mutableList[index]
        mutableList[index] = mutableList[index + 1]
        mutableList[index + 1] = tmp
        setBitmaps(bitmapsState, mutableList)
        setGeneratedFile(generatedFileState, null)
        setPptFile(pptFileState, null)
        }
}
}
