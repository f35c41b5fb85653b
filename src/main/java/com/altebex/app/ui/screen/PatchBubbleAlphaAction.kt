/*
 * Callable for the bubble opacity slider. It clamps each incoming value, and when patching is
 * allowed it sends patchActive a copy of the captured draft with that alpha, together with the
 * selection and edit states.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** 气泡透明度滑条变化：把“气泡透明度”补丁写回当前文本（限制在 [0.05, 1] 区间） */
internal class PatchBubbleAlphaAction(
    private val canPatch: Boolean, private val curDraft: TextObj,
    private val activeIdx: MutableState<Int?>, private val curTextsOf: State<List<TextObj>>,
    private val onUpdatePage: (Int, EditablePage) -> Unit,
    private val curPage: State<EditablePage>, private val pageIndex: MutableState<Int>,
    private val editText: MutableState<String>, private val editColor: MutableState<Int>,
    private val editSize: MutableState<Int>, private val editX: MutableState<Float>,
    private val editY: MutableState<Float>, private val editOutline: MutableState<Boolean>,
    private val editFont: MutableState<Int>, private val editBubble: MutableState<Int>,
    private val editBubbleColor: MutableState<Int>, private val editBubbleW: MutableState<Float>,
    private val editBubbleH: MutableState<Float>, private val editBubbleAlpha: MutableState<Float>,
) : (Float) -> Unit {
    override fun invoke(alpha: Float) {
        // Because canPatch is fixed, every slider event is ignored when it is false.
        if (!canPatch) return
        // coerceIn keeps alpha within [0.05, 1], so 0 becomes 0.05, 1.3 becomes 1, and 0.4 passes
        // unchanged. The other fields come from the construction-time draft.
        patchActive(
            activeIdx, curTextsOf, onUpdatePage, curPage, pageIndex,
            editText, editColor, editSize, editX, editY, editOutline,
            editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha,
            curDraft.copy(bubbleAlpha = alpha.coerceIn(0.05f, 1f))
        )
    }
}
