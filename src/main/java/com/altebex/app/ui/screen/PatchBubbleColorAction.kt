/*
 * Callable for a bubble color choice. When patching is allowed, it gives patchActive a copy of the
 * captured draft whose bubbleColor is the color fixed at construction, plus the selection, the
 * page states and the edit states.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** 气泡颜色变化：把“气泡颜色”补丁写回当前文本 */
internal class PatchBubbleColorAction(
    private val canPatch: Boolean, private val curDraft: TextObj, private val bubbleColor: Int,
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
        // canPatch is captured once, so a false value turns every call into a no-op.
        if (!canPatch) return
        // Only bubbleColor differs from the draft snapshot, and the stored draft object itself is
        // not changed. The new color is passed as a value, separately from the editBubbleColor
        // state.
        patchActive(
            activeIdx, curTextsOf, onUpdatePage, curPage, pageIndex,
            editText, editColor, editSize, editX, editY, editOutline,
            editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha,
            curDraft.copy(bubbleColor = bubbleColor)
        )
    }
}
