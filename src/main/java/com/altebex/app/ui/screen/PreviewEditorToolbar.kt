/*
 * Draws the image editor's top bar: a left button that closes the editor or leaves the current
 * tool, a centred title, and either Done or Save and Share on the right. Every piece of editing
 * state is passed in, so the screen that calls this owns it. This composable never writes that
 * state. It passes the state to the handler objects PreviewEditorCloseOrExit and
 * PreviewEditorCropOrExit, which run only when their button is clicked. Which buttons appear
 * depends only on activeTool.value: 0 means no tool is open.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The left handler is kept with remember, keyed on curTextsOf, curPage, onUpdatePage, kb and
 * onClose. A new handler is built only when one of those five changes; the other arguments play no
 * part in the key.
 */
@Composable
@Suppress("UNUSED_VARIABLE")
fun PreviewEditorToolbar(
    curTextsOf: State<List<TextObj>>,
    curPage: State<EditablePage>,
    onUpdatePage: (Int, EditablePage) -> Unit,
    kb: SoftwareKeyboardController?,
    onClose: () -> Unit,
    pages: List<EditablePage>,
    onSave: () -> Unit,
    onShare: () -> Unit,
    activeTool: androidx.compose.runtime.MutableState<Int>,
    activeIdx: androidx.compose.runtime.MutableState<Int?>,
    inputMode: androidx.compose.runtime.MutableState<Boolean>,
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
    pageIndex: androidx.compose.runtime.MutableState<Int>,
    transformMode: androidx.compose.runtime.MutableState<Boolean>,
    selectedSticker: androidx.compose.runtime.MutableState<Int?>,
    page: EditablePage,
    textsOf: List<TextObj>,
    cropL: androidx.compose.runtime.MutableState<Float>,
    cropT: androidx.compose.runtime.MutableState<Float>,
    cropR: androidx.compose.runtime.MutableState<Float>,
    cropB: androidx.compose.runtime.MutableState<Float>,
    historyStack: androidx.compose.runtime.MutableState<List<List<EditablePage>>>,
    historyIndex: androidx.compose.runtime.MutableState<Int>,
    scale: androidx.compose.runtime.MutableState<Float>,
    offset: androidx.compose.runtime.MutableState<Offset>
) {
        // ---- 顶部工具栏 ----
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            // 左侧按钮，标签随当前工具变化
            TextButton(remember(curTextsOf, curPage, onUpdatePage, kb, onClose) { PreviewEditorCloseOrExit(onClose, activeTool, kb, activeIdx, inputMode, curTextsOf, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, onUpdatePage, curPage, pageIndex, transformMode, selectedSticker) }) {
                // The label object is rebuilt with activeTool on each recomposition, so the button
                // text can follow the current tool.
                with(PreviewEditorCloseLabel(activeTool)) { invoke() }
            }
            Spacer(Modifier.width(4.dp))
            // Tool codes 1 to 5 map to the doodle, sticker, text, mosaic and crop titles. Any
            // other value shows the edit-image title, and adds a page counter only when there is
            // more than one page. pageIndex counts from zero, so index 1 of 3 pages shows 2/3.
            // weight(1f) gives the title all the width left between the buttons, so centred text
            // sits between them.
            Text(
                when(activeTool.value) { 1 -> "涂鸦"; 2 -> "贴纸"; 3 -> "文字"; 4 -> "马赛克"; 5 -> "裁剪"
                    else -> if (pages.size > 1) "编辑图片 ${pageIndex.value+1}/${pages.size}" else "编辑图片" },
                Modifier.weight(1f), Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
            )
            Spacer(Modifier.width(4.dp))
            // While a tool is open, Done replaces Save and Share, so the user cannot save or share
            // partway through an edit.
            if (activeTool.value != 0) {
                // This handler is not remembered, so it is rebuilt on every recomposition. It
                // receives the crop bounds, the history stack and index, the zoom and pan state
                // and every edit field.
                TextButton(PreviewEditorCropOrExit(activeTool, page, textsOf, cropL, cropT, cropR, cropB, pages, historyStack, historyIndex, onUpdatePage, pageIndex, transformMode, scale, offset, kb, activeIdx, inputMode, curTextsOf, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, curPage, selectedSticker)) { PreviewEditorDoneLabel() }
            } else {
                // Save and Share forward the caller's callbacks unchanged.
                TextButton(onSave) { PreviewEditorSaveLabel() }
                TextButton(onShare) { PreviewEditorShareLabel() }
            }
        }
}
