/*
 * Ends a pointer gesture on the preview editor: a pending stroke is committed to the page along
 * with history state, then stroke, drag, resize and crop state are reset so the next press starts
 * clean.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class PreviewEditorPointerUp(
    private val currentStroke: MutableState<StrokeObj?>,
    private val cur: EditablePage,
    private val onUpdatePage: (Int, EditablePage) -> Unit,
    private val pages: List<EditablePage>,
    private val historyStack: MutableState<List<List<EditablePage>>>,
    private val historyIndex: MutableState<Int>,
    private val pageIndex: MutableState<Int>,
    private val dragActive: MutableState<Boolean>,
    private val dragAnchor: MutableState<Offset?>,
    private val resizeHandle: MutableState<Int?>,
    private val resizeStart: MutableState<Offset?>,
    private val cropDragHandle: MutableState<Int?>,
    private val draggingCrop: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // ドロー/モザイクのストローク確定
        if (currentStroke(currentStroke) != null) {
            commitStrokeToPage(
                cur,
                onUpdatePage,
                currentStroke,
                pages,
                historyStack,
                historyIndex,
                pageIndex
            )
        }
        // Cleared even after a commit, so a later release can't commit the same stroke a second
        // time.
        setCurrentStroke(currentStroke, null)

        // ドラッグ/リサイズ終了共通処理
        setDragActive(dragActive, false)
        setDragAnchor(dragAnchor, null)

        // リサイズ状態をリセット
        setResizeHandle(resizeHandle, null)
        // resizeBaseSize and resizeBaseDist are left as they are; the press handler sets them
        // whenever it sets a handle.
        setResizeStart(resizeStart, null)

        // --- トリミング終了をリセット ---
        setCropDragHandle(cropDragHandle, null)
        setDraggingCrop(draggingCrop, false)
    }
}
