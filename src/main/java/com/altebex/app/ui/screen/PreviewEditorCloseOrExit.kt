/*
 * Handles a tap on the editor's close button and takes one of two paths, depending on the shared
 * active-tool state. With a tool open, it first commits the pending text edit through
 * commitAndExitInput, which gets every edit* state, the current page and onUpdatePage. It then
 * returns to tool 0, turns transform mode off and clears the sticker selection. With no tool open,
 * it calls onClose to leave the editor. The class implements () -> Unit, so an instance can be
 * passed straight in as a click handler.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Holds the state objects themselves rather than their values, so each tap reads the editor state
 * as it is at that moment.
 */
internal class PreviewEditorCloseOrExit(
    private val onClose: () -> Unit,
    private val activeTool: MutableState<Int>,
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
    private val onUpdatePage: (idx: Int, newPage: EditablePage) -> Unit,
    private val curPage: State<EditablePage>,
    private val pageIndex: MutableState<Int>,
    private val transformMode: MutableState<Boolean>,
    private val selectedSticker: MutableState<Int?>
) : () -> Unit {
    /**
     * The same activeTool state drives PreviewEditorCloseLabel, so the button's label always
     * matches the branch taken here.
     */
    override fun invoke() {
                    if (getActiveTool(activeTool) != 0) {
                        // 工具 tab：取消并返回常态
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
                        // With tool 0 set, the next tap on this button takes the onClose path and
                        // the label switches back to ✕.
                        setActiveTool(activeTool, 0)
                        // Transform mode and the sticker selection are cleared as well, so neither
                        // carries over into the normal state.
                        setTransformMode(transformMode, false)
                        setSelectedSticker(selectedSticker, null)
                    } else {
                        // 常态：退出编辑器
                        onClose()
                    }
                }
}
