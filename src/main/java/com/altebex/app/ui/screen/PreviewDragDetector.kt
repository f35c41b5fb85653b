/*
 * Installs the preview's drag gesture handling inside a pointer-input scope. Compose's
 * detectDragGestures calls onDragStart once when a drag begins, then onDrag for each move, and
 * finally either onDragEnd or onDragCancel. Each callback is a separate handler object built here
 * from the same shared state holders. A stroke, drag anchor, resize handle or crop handle set by
 * the start handler is therefore read and advanced by the move handler, then cleared by the end or
 * cancel handler. The State parameters carry editor settings that the handlers read, while the
 * MutableState parameters are the working state they write.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/**
 * Must run inside a pointerInput block because it is a suspend extension on PointerInputScope, and
 * detectDragGestures keeps suspending across successive gestures until that coroutine is
 * cancelled. The receiver itself goes to the start handler as its first argument. Of the four
 * handlers, only the end one receives pages, historyStack and historyIndex. The cancel one gets no
 * page callback at all, just the stroke, drag, resize and crop holders. cropRatio and offset reach
 * only the move handler. Among the edit fields, only editSize, editX and editY reach the move
 * handler, while the text, color, font, outline and bubble fields go only to the start handler.
 */
internal suspend fun androidx.compose.ui.input.pointer.PointerInputScope.detectPreviewDrag(
    curActiveTool: State<Int>,
    curPreviewBmp: State<Bitmap?>,
    curContainerSize: State<IntSize>,
    curScale: State<Float>,
    curOffset: State<Offset>,
    curMosaicKind: State<Int>,
    curDrawWidth: State<Float>,
    curMosaicWidth: State<Float>,
    curDrawColor: State<Int>,
    currentStroke: androidx.compose.runtime.MutableState<StrokeObj?>,
    cur: EditablePage,
    selectedSticker: androidx.compose.runtime.MutableState<Int?>,
    curPage: State<EditablePage?>,
    dragActive: androidx.compose.runtime.MutableState<Boolean>,
    dragAnchor: androidx.compose.runtime.MutableState<Offset?>,
    curTransformMode: State<Boolean>,
    cropL: androidx.compose.runtime.MutableState<Float>,
    cropT: androidx.compose.runtime.MutableState<Float>,
    cropR: androidx.compose.runtime.MutableState<Float>,
    cropB: androidx.compose.runtime.MutableState<Float>,
    cropDragHandle: androidx.compose.runtime.MutableState<Int?>,
    draggingCrop: androidx.compose.runtime.MutableState<Boolean>,
    resizeHandle: androidx.compose.runtime.MutableState<Int?>,
    curActiveIdx: State<Int?>,
    curTextsOf: State<List<TextObj>>,
    resizeStart: androidx.compose.runtime.MutableState<Offset?>,
    resizeBaseSize: androidx.compose.runtime.MutableState<Int>,
    resizeBaseDist: androidx.compose.runtime.MutableState<Float>,
    curInputMode: State<Boolean>,
    activeIdx: androidx.compose.runtime.MutableState<Int?>,
    editText: androidx.compose.runtime.MutableState<String>,
    editColor: androidx.compose.runtime.MutableState<Int>,
    editSize: androidx.compose.runtime.MutableState<Int>,
    editX: androidx.compose.runtime.MutableState<Float>,
    editY: androidx.compose.runtime.MutableState<Float>,
    editOutline: androidx.compose.runtime.MutableState<Boolean>,
    editFont: androidx.compose.runtime.MutableState<Int>,
    editBubble: androidx.compose.runtime.MutableState<Int>,
    editBubbleColor: androidx.compose.runtime.MutableState<Int>,
    editBubbleW: androidx.compose.runtime.MutableState<Float>,
    editBubbleH: androidx.compose.runtime.MutableState<Float>,
    editBubbleAlpha: androidx.compose.runtime.MutableState<Float>,
    onUpdatePage: (Int, EditablePage) -> Unit,
    pages: List<EditablePage>,
    historyStack: androidx.compose.runtime.MutableState<List<List<EditablePage>>>,
    historyIndex: androidx.compose.runtime.MutableState<Int>,
    pageIndex: androidx.compose.runtime.MutableState<Int>,
    curCropDrag: State<Int>,
    cropRatio: androidx.compose.runtime.MutableState<Int>,
    offset: androidx.compose.runtime.MutableState<Offset>
) {
    // Routes drag start, end, cancel and move events to the editor's handlers
    detectDragGestures(
        onDragStart = PreviewEditorPointerDown(
            this,
            curActiveTool, curPreviewBmp, curContainerSize, curScale, curOffset,
            curMosaicKind, curDrawWidth, curMosaicWidth, curDrawColor,
            currentStroke, cur, selectedSticker, curPage,
            dragActive, dragAnchor, curTransformMode,
            cropL, cropT, cropR, cropB, cropDragHandle, draggingCrop,
            resizeHandle, curActiveIdx, curTextsOf, resizeStart, resizeBaseSize, resizeBaseDist,
            curInputMode, activeIdx,
            editText, editColor, editSize, editX, editY, editOutline, editFont,
            editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha
        ),
        onDragEnd = PreviewEditorPointerUp(
            currentStroke, cur, onUpdatePage, pages, historyStack, historyIndex,
            pageIndex, dragActive, dragAnchor,
            resizeHandle, resizeStart, cropDragHandle, draggingCrop
        ),
        onDragCancel = ResetDragState(
            currentStroke, dragActive, dragAnchor,
            resizeHandle, resizeStart, cropDragHandle, draggingCrop
        ),
        onDrag = PreviewEditorDialogDragHandler(
            onUpdatePage, currentStroke, curPreviewBmp, curContainerSize, curScale, curOffset,
            curActiveTool, dragActive, curPage, selectedSticker, dragAnchor,
            pageIndex, curTransformMode,
            curCropDrag, cropR, cropL, cropB, cropT, cropRatio,
            curActiveIdx, curTextsOf, resizeHandle, resizeBaseDist, resizeBaseSize,
            curInputMode, editSize, offset, editX, editY
        )
    )
}
