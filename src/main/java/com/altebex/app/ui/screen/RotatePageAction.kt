/*
 * Callable that forwards the page captured at construction, its texts, the page list and the
 * shared history, index, zoom and pan states to rotatePage.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** 旋转当前页 */
internal class RotatePageAction(
    private val cur: EditablePage, private val textsOf: List<TextObj>, private val pages: List<EditablePage>,
    private val historyStack: MutableState<List<List<EditablePage>>>, private val historyIndex: MutableState<Int>,
    private val onUpdatePage: (Int, EditablePage) -> Unit, private val pageIndex: MutableState<Int>,
    private val scale: MutableState<Float>, private val offset: MutableState<Offset>,
) : () -> Unit {
    override fun invoke() {
        // The arguments are in the same order as in the mirror action. The page and text values
        // are snapshots, while the states are live.
        rotatePage(cur, textsOf, pages, historyStack, historyIndex, onUpdatePage, pageIndex, scale, offset)
    }
}
