/*
 * Returns a block's text unchanged, the same mapping as FullscreenBlockText.
 */
package com.altebex.app.ui.screen

internal object SelectionBlockText : (OcrBlockUi) -> CharSequence {
    override fun invoke(block: OcrBlockUi): CharSequence = block.text
}
