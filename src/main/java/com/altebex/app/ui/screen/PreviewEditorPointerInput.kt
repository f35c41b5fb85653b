/*
 * Wraps the preview's gesture code in three PointerInputEventHandler classes: one for pinch zoom,
 * one for taps and double taps, and one for drags. Each class only stores the state holders it was
 * built with and, when invoked, passes them to its gesture function: pinchZoomGestures,
 * detectPreviewEditorTaps or detectPreviewDrag. The parameters typed as State are read-only
 * inputs, and only the MutableState ones can be changed by the called function. The tap and drag
 * handlers take a large shared set: active text index, the edit fields, current stroke, selected
 * sticker, history stack and index, page index and onUpdatePage. Each receives these as its own
 * constructor arguments, so the two stay in step only when the caller hands both the same holder
 * objects.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import android.graphics.Bitmap

/** The preview's pinch zoom as a pointer-input handler */
internal class PreviewPinchZoomInput(private val scale: MutableState<Float>, private val offset: MutableState<Offset>) : PointerInputEventHandler {
    /**
     * Runs as an extension on PointerInputScope, so it executes in the pointer-input coroutine and
     * returns whatever pinchZoomGestures returns. It passes the scale and offset holders
     * themselves rather than their values, so the gesture loop reads and writes the current zoom
     * on every event without having to be rebuilt when the zoom changes.
     */
    override suspend fun PointerInputScope.invoke() = pinchZoomGestures(scale, offset)
}

/** The preview's taps and double taps as a pointer-input handler */
internal class PreviewTapsInput(
    private val curPreviewBmp: androidx.compose.runtime.State<android.graphics.Bitmap?>,
    private val curContainerSize: androidx.compose.runtime.State<IntSize>,
    private val curScale: androidx.compose.runtime.State<Float>,
    private val curOffset: androidx.compose.runtime.State<Offset>,
    private val curTextsOf: androidx.compose.runtime.State<List<TextObj>>,
    private val activeIdx: MutableState<Int?>,
    private val editText: MutableState<String>,
    private val editColor: MutableState<Int>,
    private val editSize: MutableState<Int>,
    private val editX: MutableState<Float>,
    private val editY: MutableState<Float>,
    private val editOutline: MutableState<Boolean>,
    private val editFont: MutableState<Int>,
    private val editBubble: MutableState<Int>,
    private val editBubbleColor: MutableState<Int>,
    private val editBubbleW: MutableState<Float>,
    private val editBubbleH: MutableState<Float>,
    private val editBubbleAlpha: MutableState<Float>,
    private val inputMode: MutableState<Boolean>,
    private val curTransformMode: androidx.compose.runtime.State<Boolean>,
    private val curActiveTool: androidx.compose.runtime.State<Int>,
    private val curMosaicKind: androidx.compose.runtime.State<Int>,
    private val curDrawWidth: androidx.compose.runtime.State<Float>,
    private val curMosaicWidth: androidx.compose.runtime.State<Float>,
    private val curDrawColor: androidx.compose.runtime.State<Int>,
    private val currentStroke: MutableState<StrokeObj?>,
    private val cur: EditablePage,
    private val onUpdatePage: (Int, EditablePage) -> Unit,
    private val pages: List<EditablePage>,
    private val historyStack: MutableState<List<List<EditablePage>>>,
    private val historyIndex: MutableState<Int>,
    private val pageIndex: MutableState<Int>,
    private val selectedSticker: MutableState<Int?>,
    private val curInputMode: androidx.compose.runtime.State<Boolean>,
    private val kb: androidx.compose.ui.platform.SoftwareKeyboardController?,
    private val curPage: androidx.compose.runtime.State<EditablePage>,
    private val curActiveIdx: androidx.compose.runtime.State<Int?>,
) : PointerInputEventHandler {
    // All arguments are passed by position in the exact order of the constructor. Many neighbours
    // share a type, such as editX and editY, editBubbleW, editBubbleH and editBubbleAlpha, and
    // curScale next to other Float states, so a reordered pair would still compile but change the
    // wrong field. cur and pages are plain values fixed when this object was built, while curPage
    // and curActiveIdx are State reads that follow later changes.
    override suspend fun PointerInputScope.invoke() = detectPreviewEditorTaps(curPreviewBmp, curContainerSize, curScale, curOffset, curTextsOf, activeIdx, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, inputMode, curTransformMode, curActiveTool, curMosaicKind, curDrawWidth, curMosaicWidth, curDrawColor, currentStroke, cur, onUpdatePage, pages, historyStack, historyIndex, pageIndex, selectedSticker, curInputMode, kb, curPage, curActiveIdx)
}

/** The preview's drags as a pointer-input handler */
internal class PreviewDragsInput(
    private val curActiveTool: State<Int>,
    private val curPreviewBmp: State<Bitmap?>,
    private val curContainerSize: State<IntSize>,
    private val curScale: State<Float>,
    private val curOffset: State<Offset>,
    private val curMosaicKind: State<Int>,
    private val curDrawWidth: State<Float>,
    private val curMosaicWidth: State<Float>,
    private val curDrawColor: State<Int>,
    private val currentStroke: androidx.compose.runtime.MutableState<StrokeObj?>,
    private val cur: EditablePage,
    private val selectedSticker: androidx.compose.runtime.MutableState<Int?>,
    private val curPage: State<EditablePage?>,
    private val dragActive: androidx.compose.runtime.MutableState<Boolean>,
    private val dragAnchor: androidx.compose.runtime.MutableState<Offset?>,
    private val curTransformMode: State<Boolean>,
    private val cropL: androidx.compose.runtime.MutableState<Float>,
    private val cropT: androidx.compose.runtime.MutableState<Float>,
    private val cropR: androidx.compose.runtime.MutableState<Float>,
    private val cropB: androidx.compose.runtime.MutableState<Float>,
    private val cropDragHandle: androidx.compose.runtime.MutableState<Int?>,
    private val draggingCrop: androidx.compose.runtime.MutableState<Boolean>,
    private val resizeHandle: androidx.compose.runtime.MutableState<Int?>,
    private val curActiveIdx: State<Int?>,
    private val curTextsOf: State<List<TextObj>>,
    private val resizeStart: androidx.compose.runtime.MutableState<Offset?>,
    private val resizeBaseSize: androidx.compose.runtime.MutableState<Int>,
    private val resizeBaseDist: androidx.compose.runtime.MutableState<Float>,
    private val curInputMode: State<Boolean>,
    private val activeIdx: androidx.compose.runtime.MutableState<Int?>,
    private val editText: androidx.compose.runtime.MutableState<String>,
    private val editColor: androidx.compose.runtime.MutableState<Int>,
    private val editSize: androidx.compose.runtime.MutableState<Int>,
    private val editX: androidx.compose.runtime.MutableState<Float>,
    private val editY: androidx.compose.runtime.MutableState<Float>,
    private val editOutline: androidx.compose.runtime.MutableState<Boolean>,
    private val editFont: androidx.compose.runtime.MutableState<Int>,
    private val editBubble: androidx.compose.runtime.MutableState<Int>,
    private val editBubbleColor: androidx.compose.runtime.MutableState<Int>,
    private val editBubbleW: androidx.compose.runtime.MutableState<Float>,
    private val editBubbleH: androidx.compose.runtime.MutableState<Float>,
    private val editBubbleAlpha: androidx.compose.runtime.MutableState<Float>,
    private val onUpdatePage: (Int, EditablePage) -> Unit,
    private val pages: List<EditablePage>,
    private val historyStack: androidx.compose.runtime.MutableState<List<List<EditablePage>>>,
    private val historyIndex: androidx.compose.runtime.MutableState<Int>,
    private val pageIndex: androidx.compose.runtime.MutableState<Int>,
    private val curCropDrag: State<Int>,
    private val cropRatio: androidx.compose.runtime.MutableState<Int>,
    private val offset: androidx.compose.runtime.MutableState<Offset>,
) : PointerInputEventHandler {
    // Forwards fifty arguments by position to detectPreviewDrag, so its parameter order must match
    // this list exactly. For example, cropL, cropT, cropR and cropB are four adjacent
    // MutableState<Float> holders, so swapping any two would still compile. Unlike the tap
    // handler, this one takes curPage as State<EditablePage?>, so a null page can reach the drag
    // code. It also receives the crop holders and the resize holders, and it gets the same kind of
    // offset MutableState as the pinch handler, so drags can change the pan position as well.
    override suspend fun PointerInputScope.invoke() = detectPreviewDrag(curActiveTool, curPreviewBmp, curContainerSize, curScale, curOffset, curMosaicKind, curDrawWidth, curMosaicWidth, curDrawColor, currentStroke, cur, selectedSticker, curPage, dragActive, dragAnchor, curTransformMode, cropL, cropT, cropR, cropB, cropDragHandle, draggingCrop, resizeHandle, curActiveIdx, curTextsOf, resizeStart, resizeBaseSize, resizeBaseDist, curInputMode, activeIdx, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, onUpdatePage, pages, historyStack, historyIndex, pageIndex, curCropDrag, cropRatio, offset)
}
