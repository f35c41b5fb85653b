package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import java.io.File

internal class MovePageDown(private val pages: MutableState<List<PdfPage>>, private val selected: MutableState<Int>, private val generatedFile: MutableState<File?>) : () -> Unit {
    override fun invoke() {
        val l = getPages(pages).toMutableList()
        // The last page cannot move down, nor can an unselected one (-1); pages, selection and
        // generated file then stay unchanged.
        if (getSelected(selected) in 0 until getPages(pages).lastIndex) {
            val item = l[getSelected(selected)]
            l[getSelected(selected)] = l[getSelected(selected) + 1]
            l[getSelected(selected) + 1] = item
            setPages(pages, l)
            // Selection follows the moved page, e.g. index 2 becomes 3.
            setSelected(selected, getSelected(selected) + 1)
            setGeneratedFile(generatedFile, null)
        }
    }
}
