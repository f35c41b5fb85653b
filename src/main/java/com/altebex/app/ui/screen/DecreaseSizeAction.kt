/*
 * Lowers the draft text object's font size by one step, as a no-argument callback. When invoked,
 * it copies the captured draft with the smaller size and passes that copy to patchActive, along
 * with the selection, page and every edit field state. Nothing happens if canPatch was false when
 * the action was built.
 */
package com.altebex.app.ui.screen

/**
 * canPatch and curDraft are plain values fixed at construction, while the State holders are read
 * only when invoke runs, so an instance built earlier patches from its own older draft.
 */
class DecreaseSizeAction(
    private val canPatch: Boolean,
    private val curDraft: TextObj,
    private val activeIdx: androidx.compose.runtime.MutableState<Int?>,
    private val curTextsOf: androidx.compose.runtime.State<List<TextObj>>,
    private val onUpdatePage: (Int, EditablePage) -> Unit,
    private val curPage: androidx.compose.runtime.State<EditablePage>,
    private val pageIndex: androidx.compose.runtime.MutableState<Int>,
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
    private val editBubbleAlpha: androidx.compose.runtime.MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        // The size has a floor of 3: a draft at size 10 becomes 9, one at 3 stays 3, and one
        // already at 2 drops to 1 and is then raised to 3.
        if (canPatch) patchActive(
            activeIdx, curTextsOf, onUpdatePage, curPage, pageIndex,
            editText, editColor, editSize, editX, editY,
            editOutline, editFont,
            editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha,
            curDraft.copy(size = (curDraft.size - 1).coerceAtLeast(3))
        )
    }
}
