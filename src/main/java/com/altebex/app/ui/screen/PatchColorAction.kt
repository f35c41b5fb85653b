/*
 * Sets the draft text object's color to one fixed value, as a no-argument callback. When invoked,
 * it copies the captured draft with color set to c and passes that copy to patchActive, along with
 * the selection, page and every edit field state. Nothing happens if canPatch was false at
 * construction.
 */
package com.altebex.app.ui.screen

/**
 * c, canPatch and curDraft are fixed when the object is built, so each color choice needs its own
 * instance.
 */
class PatchColorAction(
    private val canPatch: Boolean,
    private val curDraft: TextObj,
    private val c: Int,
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
        // Only the color changes in the copy, and c is passed through as given, with no range
        // check here.
        if (canPatch) patchActive(
            activeIdx, curTextsOf, onUpdatePage, curPage, pageIndex,
            editText, editColor, editSize, editX, editY,
            editOutline, editFont,
            editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha,
            curDraft.copy(color = c)
        )
    }
}
