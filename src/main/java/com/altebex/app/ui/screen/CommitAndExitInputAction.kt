/*
 * Commits any in-progress text edit and then switches the editor's tool state, as a no-argument
 * callable that can be passed wherever a () -> Unit handler is expected. All editor state is
 * shared through the State and MutableState holders passed in, so changes here reach every reader
 * of those holders. When selected is true, the tool resets to 0 and transform mode and sticker
 * selection are cleared. Otherwise the given tool becomes active.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class CommitAndExitInputAction(
    val selected: Boolean,
    val tool: Int,
    val keyboard: SoftwareKeyboardController?,
    val activeIdx: MutableState<Int?>,
    val inputMode: MutableState<Boolean>,
    val curTextsOf: State<List<TextObj>?>,
    val editText: MutableState<String>,
    val editColor: MutableState<Int>,
    val editSize: MutableState<Int>,
    val editX: MutableState<Float>,
    val editY: MutableState<Float>,
    val editOutline: MutableState<Boolean>,
    val editFont: MutableState<Int>,
    val editBubble: MutableState<Int>,
    val editBubbleColor: MutableState<Int>,
    val editBubbleW: MutableState<Float>,
    val editBubbleH: MutableState<Float>,
    val editBubbleAlpha: MutableState<Float>,
    val onUpdatePage: (Int, EditablePage) -> Unit,
    val curPage: State<EditablePage?>,
    val pageIndex: MutableState<Int>,
    val activeTool: MutableState<Int>,
    val transformMode: MutableState<Boolean>,
    val selectedSticker: MutableState<Int?>,
    val cropL: MutableState<Float>,
    val cropT: MutableState<Float>,
    val cropR: MutableState<Float>,
    val cropB: MutableState<Float>,
    val cropRatio: MutableState<Int>,
) : () -> Unit {

    override fun invoke() = commitAndReset()

    private fun commitAndReset() {
        // The commit runs before any tool field changes, while activeIdx still holds the edited
        // index.
        commitAndExitInput(keyboard, activeIdx, inputMode, curTextsOf, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, onUpdatePage, curPage, pageIndex)
        if (selected) {
            activeTool.value = 0
            transformMode.value = false
            selectedSticker.value = null
        } else {
            activeTool.value = tool
            // Only tool 5 turns transform mode on; every other tool turns it off.
            transformMode.value = tool == 5
            if (tool == 5) {
                // Entering the transform tool starts from a default crop inset
                cropL.value = 0.05f; cropT.value = 0.05f; cropR.value = 0.95f; cropB.value = 0.95f
                cropRatio.value = 0
                // Clearing activeIdx here is safe to order after the commit above, which has
                // already used it.
                activeIdx.value = null
            }
        }
    }
}
