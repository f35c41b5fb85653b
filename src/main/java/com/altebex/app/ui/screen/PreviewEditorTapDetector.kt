/*
 * Wires tap input on the page-editor preview to two handlers that share one set of editing state.
 * A double tap goes to a TextHitSelector and a single tap goes to a PreviewTapHandler. Both
 * handlers are built once, when the gesture loop starts. They receive the same activeIdx,
 * inputMode and edit holders, so a change made by one handler is seen by the other. Callers run
 * this inside a pointer-input block.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

/**
 * Most inputs arrive as State or MutableState holders, so the handlers read values when a tap
 * happens rather than when the loop began. The plain values cur, pages and kb stay fixed for the
 * life of this call. This function suspends until its pointer-input scope is cancelled.
 */
internal suspend fun PointerInputScope.detectPreviewEditorTaps(
    curPreviewBmp: androidx.compose.runtime.State<android.graphics.Bitmap?>,
    curContainerSize: androidx.compose.runtime.State<IntSize>,
    curScale: androidx.compose.runtime.State<Float>,
    curOffset: androidx.compose.runtime.State<Offset>,
    curTextsOf: androidx.compose.runtime.State<List<TextObj>>,
    activeIdx: MutableState<Int?>,
    editText: MutableState<String>,
    editColor: MutableState<Int>,
    editSize: MutableState<Int>,
    editX: MutableState<Float>,
    editY: MutableState<Float>,
    editOutline: MutableState<Boolean>,
    editFont: MutableState<Int>,
    editBubble: MutableState<Int>,
    editBubbleColor: MutableState<Int>,
    editBubbleW: MutableState<Float>,
    editBubbleH: MutableState<Float>,
    editBubbleAlpha: MutableState<Float>,
    inputMode: MutableState<Boolean>,
    curTransformMode: androidx.compose.runtime.State<Boolean>,
    curActiveTool: androidx.compose.runtime.State<Int>,
    curMosaicKind: androidx.compose.runtime.State<Int>,
    curDrawWidth: androidx.compose.runtime.State<Float>,
    curMosaicWidth: androidx.compose.runtime.State<Float>,
    curDrawColor: androidx.compose.runtime.State<Int>,
    currentStroke: MutableState<StrokeObj?>,
    cur: EditablePage,
    onUpdatePage: (Int, EditablePage) -> Unit,
    pages: List<EditablePage>,
    historyStack: MutableState<List<List<EditablePage>>>,
    historyIndex: MutableState<Int>,
    pageIndex: MutableState<Int>,
    selectedSticker: MutableState<Int?>,
    curInputMode: androidx.compose.runtime.State<Boolean>,
    kb: androidx.compose.ui.platform.SoftwareKeyboardController?,
    curPage: androidx.compose.runtime.State<EditablePage>,
    curActiveIdx: androidx.compose.runtime.State<Int?>
) {
    // Because onDoubleTap is set, Compose holds back onTap until the double-tap timeout passes
    // without a second tap. Each single tap therefore reaches PreviewTapHandler only after that
    // delay, and the first tap of a double tap never reaches it.
    detectTapGestures(
        onDoubleTap = TextHitSelector(
            curPreviewBmp, curContainerSize, curScale, curOffset, curTextsOf,
            activeIdx, editText, editColor, editSize, editX, editY,
            editOutline, editFont, editBubble, editBubbleColor,
            editBubbleW, editBubbleH, editBubbleAlpha, inputMode
        ),
        onTap = PreviewTapHandler(
            curTransformMode, curActiveTool, curMosaicKind = curMosaicKind, curDrawWidth = curDrawWidth, curMosaicWidth = curMosaicWidth,
            curDrawColor = curDrawColor, currentStroke = currentStroke, cur = cur, onUpdatePage = onUpdatePage, pages = pages,
            historyStack = historyStack, historyIndex = historyIndex, pageIndex = pageIndex, selectedSticker = selectedSticker,
            curTextsOf = curTextsOf, curInputMode = curInputMode, kb = kb, activeIdx = activeIdx, inputMode = inputMode,
            editText = editText, editColor = editColor, editSize = editSize, editX = editX, editY = editY,
            editOutline = editOutline, editFont = editFont, editBubble = editBubble, editBubbleColor = editBubbleColor,
            editBubbleW = editBubbleW, editBubbleH = editBubbleH, editBubbleAlpha = editBubbleAlpha,
            curPreviewBmp = curPreviewBmp, curContainerSize = curContainerSize, curScale = curScale, curOffset = curOffset,
            curPage = curPage, curActiveIdx = curActiveIdx
        )
    )
}
