/*
 * Commits a pending text edit to one page when the typed text is not blank, replacing that page
 * with a copy holding the temporary text, color and size. It then drops the generated file, enters
 * place mode for that page and closes the editor; blank text only closes the editor.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import java.io.File

internal class ApplyTextEdit(private val tmpText: MutableState<String>, private val pages: MutableState<List<PdfPage>>, private val editTextIndex: MutableState<Int>, private val tmpColor: MutableState<Int>, private val tmpSizeF: MutableState<Float>, private val generatedFile: MutableState<File?>, private val placeTarget: MutableState<Int?>, private val placeTextIndex: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        if (getTmpText(tmpText).isNotBlank()) {
            val l = getPages(pages).toMutableList()
            // Assumes editTextIndex is a valid index into pages.
            val item = l[getEditTextIndex(editTextIndex)]
            l[getEditTextIndex(editTextIndex)] = item.copy(text = getTmpText(tmpText), textColor = getTmpColor(tmpColor), textSize = getTmpSizeF(tmpSizeF))
            setPages(pages, l)
            setGeneratedFile(generatedFile, null)
            setPlaceTarget(placeTarget, getEditTextIndex(editTextIndex)) // auto-enter place mode on the edited page
            // Reset only after placeTarget has taken the index, since resetting first would store
            // -1 there.
            setEditTextIndex(editTextIndex, -1)
            setPlaceTextIndex(placeTextIndex, getPlaceTarget(placeTarget))
        } else setEditTextIndex(editTextIndex, -1)
    }
}
