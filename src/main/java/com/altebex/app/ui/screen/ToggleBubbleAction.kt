/*
 * Switches the draft text object's bubble on or off, as a callback that takes the new on or off
 * state. When invoked, it sets bubbleType to 1 for on and 0 for off, picks the bubble width and
 * height, and passes the copy to patchActive with the selection, page and every edit field state.
 * Nothing happens if canPatch was false at construction.
 */
package com.altebex.app.ui.screen

/**
 * The bubble width and height states appear twice in the work: their current values decide whether
 * a default size is needed, and the same holders are also passed on to patchActive.
 */
class ToggleBubbleAction(
    private val canPatch: Boolean,
    private val curDraft: TextObj,
    private val editBubbleW: androidx.compose.runtime.MutableState<Float>,
    private val editBubbleH: androidx.compose.runtime.MutableState<Float>,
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
    private val editBubbleAlpha: androidx.compose.runtime.MutableState<Float>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (canPatch) {
            // Turning the bubble on with no size yet gives it a default size
            val w = if (it && editBubbleW.value <= 0f && editBubbleH.value <= 0f) 0.32f else editBubbleW.value
            // The default applies only when turning the bubble on and both sizes are at or below
            // 0. With W=0 and H=0 the result is 0.32 by 0.14, but with W=0 and H=0.2 both values
            // stay as they are.
            val h = if (it && editBubbleW.value <= 0f && editBubbleH.value <= 0f) 0.14f else editBubbleH.value
            // Turning the bubble off keeps the current width and height in the copy, and only
            // bubbleType drops to 0.
            patchActive(
                activeIdx, curTextsOf, onUpdatePage, curPage, pageIndex,
                editText, editColor, editSize, editX, editY,
                editOutline, editFont,
                editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha,
                curDraft.copy(bubbleType = if (it) 1 else 0, bubbleW = w, bubbleH = h)
            )
        }
    }
}
