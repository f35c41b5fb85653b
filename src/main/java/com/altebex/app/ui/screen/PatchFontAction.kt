/*
 * Callable for a font choice. When patching is allowed, it gives patchActive a copy of the
 * captured draft with only its font code replaced, together with the active index, the page states
 * and the edit field states.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** 字体选择变化：把“字体”补丁写回当前文本 */
internal class PatchFontAction(
    private val canPatch: Boolean, private val curDraft: TextObj, private val font: Int,
    private val activeIdx: MutableState<Int?>, private val curTextsOf: State<List<TextObj>>,
    private val onUpdatePage: (Int, EditablePage) -> Unit,
    private val curPage: State<EditablePage>, private val pageIndex: MutableState<Int>,
    private val editText: MutableState<String>, private val editColor: MutableState<Int>,
    private val editSize: MutableState<Int>, private val editX: MutableState<Float>,
    private val editY: MutableState<Float>, private val editOutline: MutableState<Boolean>,
    private val editFont: MutableState<Int>, private val editBubble: MutableState<Int>,
    private val editBubbleColor: MutableState<Int>, private val editBubbleW: MutableState<Float>,
    private val editBubbleH: MutableState<Float>, private val editBubbleAlpha: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        // canPatch is read from construction rather than at call time, so it cannot change between
        // calls.
        if (!canPatch) return
        // Every field except font comes from the construction-time draft, so edits made to the
        // draft after this instance was built are not in this copy.
        patchActive(
            activeIdx, curTextsOf, onUpdatePage, curPage, pageIndex,
            editText, editColor, editSize, editX, editY, editOutline,
            editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha,
            curDraft.copy(font = font)
        )
    }
}
