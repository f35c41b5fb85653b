/*
 * Stateless function object that returns a block's text as a CharSequence.
 */
package com.altebex.app.ui.screen

object SelectedBlockText : (OcrBlockUi) -> CharSequence {
    override fun invoke(it: OcrBlockUi): CharSequence { return it.text }
}
