/*
 * Hands onDone a copy of the page with textX and textY set from the current position.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class TextPlaceDoneAction(private val onDone:(PdfPage)->Unit,private val page:PdfPage,private val pos:MutableState<Offset>):()->Unit {
    override fun invoke() = onDone(page.copy(textX=pos.value.x,textY=pos.value.y))
}
