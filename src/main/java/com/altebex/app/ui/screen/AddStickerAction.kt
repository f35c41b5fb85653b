/*
 * Packages a sticker insertion as a no-argument callback that captures an emoji plus the editor's
 * page, history, selection and input-mode state, then forwards them all to addSticker when
 * invoked.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class AddStickerAction(
    val emj: String,
    val cur: EditablePage,
    val onUpdatePage: (Int, EditablePage) -> Unit,
    val pages: List<EditablePage>,
    val historyStack: MutableState<List<List<EditablePage>>>,
    val historyIndex: MutableState<Int>,
    val pageIndex: MutableState<Int>,
    val selectedSticker: MutableState<Int?>,
    val activeIdx: MutableState<Int?>,
    val inputMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // addSticker takes the emoji last, unlike this constructor.
        addSticker(
            cur, onUpdatePage, pages, historyStack, historyIndex, pageIndex,
            selectedSticker, activeIdx, inputMode, emj
        )
    }
}
