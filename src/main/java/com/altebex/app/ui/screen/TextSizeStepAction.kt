/*
 * Steps the active text's size down or up, then writes the changed text list back to the current
 * page.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class TextSizeStepAction(private val textsOf: List<TextObj>, private val dir: Int, private val activeIdx: MutableState<Int?>, private val curTextsOf: State<List<TextObj>>, private val onUpdatePage: (Int, EditablePage) -> Unit, private val curPage: State<EditablePage?>, private val pageIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        // Returns with no change when no index is active or the index is out of range of textsOf.
        val active = textsOf.getOrNull(activeIdx.value ?: -1) ?: return
        val scaled = scaledSize(active, dir)
        val list = curTextsOf.value.toMutableList()
        // The new size is clamped to 8–400, so shrinking size 8 gives 6, which is raised back to
        // 8.
        list[activeIdx.value!!] = active.copy(size = scaled.coerceIn(8, 400))
        writeBackPage(onUpdatePage, curPage, pageIndex, list)
    }

    // Shrinks by 0.82 or grows by 1.2 depending on the step direction
    private fun scaledSize(text: TextObj, dir: Int): Int {
        // A dir of zero or more grows the size: 20 becomes 24 upward or 16 downward.
        return if (dir < 0) (text.size * 0.82f).toInt() else (text.size * 1.2f).toInt()
    }
}
