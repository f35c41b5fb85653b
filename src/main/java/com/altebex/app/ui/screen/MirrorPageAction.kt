/*
 * Callable that forwards the page captured at construction, its texts, the page list and the
 * shared history, index, zoom and pan states to mirrorPage.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** 镜像当前页 */
internal class MirrorPageAction(
    private val cur: EditablePage, private val textsOf: List<TextObj>, private val pages: List<EditablePage>,
    private val historyStack: MutableState<List<List<EditablePage>>>, private val historyIndex: MutableState<Int>,
    private val onUpdatePage: (Int, EditablePage) -> Unit, private val pageIndex: MutableState<Int>,
    private val scale: MutableState<Float>, private val offset: MutableState<Offset>,
) : () -> Unit {
    override fun invoke() {
        // The values cur, textsOf and pages are fixed at construction, so only the MutableState
        // arguments reflect later changes.
        mirrorPage(cur, textsOf, pages, historyStack, historyIndex, onUpdatePage, pageIndex, scale, offset)
    }
}
