/*
 * Sets or clears the draft text object's outline flag, as a callback that takes the new flag
 * value. When invoked, it copies the captured draft with outline set to that value and passes the
 * copy to patchActive, along with the selection, page and every edit field state. Nothing happens
 * if canPatch was false at construction.
 */
package com.altebex.app.ui.screen

/**
 * canPatch and curDraft are snapshots taken at construction, and only the State holders reflect
 * changes made after this instance was created.
 */
class ToggleOutlineAction(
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
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // The argument is stored exactly as received, so calling with true on a draft that already
        // has an outline still sends a patch.
        if (canPatch) patchActive(
            activeIdx, curTextsOf, onUpdatePage, curPage, pageIndex,
            editText, editColor, editSize, editX, editY,
            editOutline, editFont,
            editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha,
            curDraft.copy(outline = it)
        )
    }
}
