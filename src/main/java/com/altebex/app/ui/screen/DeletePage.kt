/*
 * Removes the selected page, clears the stale generated file and keeps the selection within the
 * shortened list.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import java.io.File

internal class DeletePage(private val pages: MutableState<List<PdfPage>>, private val selected: MutableState<Int>, private val generatedFile: MutableState<File?>) : () -> Unit {
    override fun invoke() {
        setPages(pages, getPages(pages).filterIndexed { i, _ -> i != getSelected(selected) })
        // Reads the new list: deleting index 2 of 3 pages leaves lastIndex 1, so the selection
        // becomes 1; -1 stays -1.
        setSelected(selected, if (getPages(pages).isEmpty()) -1 else getSelected(selected).coerceAtMost(getPages(pages).lastIndex))
        setGeneratedFile(generatedFile, null)
    }
}
