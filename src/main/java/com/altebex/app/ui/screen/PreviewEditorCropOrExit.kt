/*
 * Handles the editor's confirm action: in the crop tool it applies the crop, and with any other
 * tool it finishes that tool. The crop path hands applyCrop the page, its texts, the four crop
 * edges, the page list, the undo history stack and index, onUpdatePage, pageIndex, the transform
 * flag and the view's scale and offset. The other path does the same commit and reset as
 * PreviewEditorCloseOrExit: it calls commitAndExitInput with the edit* states, then sets tool 0,
 * turns transform mode off and clears the sticker selection. Both paths end with the active tool
 * at 0. Neither path calls a close callback.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * page, textsOf and pages are plain values fixed when the instance is built, while the crop edges,
 * history, view and edit fields are passed as state objects. The plain values therefore reflect
 * the page as it was at construction, and a newer snapshot needs a new instance.
 */
internal class PreviewEditorCropOrExit(
    private val activeTool: MutableState<Int>,
    private val page: EditablePage,
    private val textsOf: List<TextObj>,
    private val cropL: MutableState<Float>,
    private val cropT: MutableState<Float>,
    private val cropR: MutableState<Float>,
    private val cropB: MutableState<Float>,
    private val pages: List<EditablePage>,
    private val historyStack: MutableState<List<List<EditablePage>>>,
    private val historyIndex: MutableState<Int>,
    private val onUpdatePage: (idx: Int, newPage: EditablePage) -> Unit,
    private val pageIndex: MutableState<Int>,
    private val transformMode: MutableState<Boolean>,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val keyboard: SoftwareKeyboardController?,
    private val activeIdx: MutableState<Int?>,
    private val inputMode: MutableState<Boolean>,
    private val curTextsOf: State<List<TextObj>>,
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
    private val curPage: State<EditablePage>,
    private val selectedSticker: MutableState<Int?>
) : () -> Unit {
    // Example: with tool 5 the crop runs, while with tool 3 the text edit is committed and tool 3
    // is closed.
    override fun invoke() {
                    // Only tool 5 crops, and then leaves the crop tool, so a second tap does not
                    // crop again. Any other value, including 0, takes the reset path, which sets
                    // tool 0 again.
                    if (getActiveTool(activeTool) == 5) {
                        // 框选：执行裁剪
                        applyCrop(
                            page,
                            textsOf,
                            cropL,
                            cropT,
                            cropR,
                            cropB,
                            pages,
                            historyStack,
                            historyIndex,
                            onUpdatePage,
                            pageIndex,
                            transformMode,
                            scale,
                            offset
                        )
                        // The crop is done, so the editor leaves the crop tool
                        setActiveTool(activeTool, 0)
                    } else {
                        // 工具 tab：完成并返回常态
                        commitAndExitInput(
                            keyboard,
                            activeIdx,
                            inputMode,
                            curTextsOf,
                            editText,
                            editColor,
                            editSize,
                            editX,
                            editY,
                            editOutline,
                            editFont,
                            editBubble,
                            editBubbleColor,
                            editBubbleW,
                            editBubbleH,
                            editBubbleAlpha,
                            onUpdatePage,
                            curPage,
                            pageIndex
                        )
                        // This branch resets the same three states as the close handler's tool
                        // branch. The crop branch resets only the tool here and leaves the sticker
                        // selection untouched.
                        setActiveTool(activeTool, 0)
                        // In the crop branch the transform flag is not set here; it is handed to
                        // applyCrop instead.
                        setTransformMode(transformMode, false)
                        setSelectedSticker(selectedSticker, null)
                    }
                }
}
