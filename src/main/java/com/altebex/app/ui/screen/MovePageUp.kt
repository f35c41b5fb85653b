/*
 * Swaps the selected page with the one before it, moves the selection along with it and drops the
 * generated file, which no longer matches the page order.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import java.io.File

internal class MovePageUp(private val pages: MutableState<List<PdfPage>>, private val selected: MutableState<Int>, private val generatedFile: MutableState<File?>) : () -> Unit {
    override fun invoke() {
        val l = getPages(pages).toMutableList()
        // Index 0 and -1 leave everything unchanged.
        if (getSelected(selected) > 0) {
            val item = l[getSelected(selected)]
            l[getSelected(selected)] = l[getSelected(selected) - 1]
            l[getSelected(selected) - 1] = item
            setPages(pages, l)
            // Selecting 2 swaps pages 1 and 2 and leaves selection at 1.
            setSelected(selected, getSelected(selected) - 1)
            setGeneratedFile(generatedFile, null)
        }
    }
}
