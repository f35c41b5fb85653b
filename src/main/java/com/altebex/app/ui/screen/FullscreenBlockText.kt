/*
 * Function object that maps an OCR block to its text unchanged.
 */
package com.altebex.app.ui.screen

internal object FullscreenBlockText : (OcrBlockUi) -> CharSequence {
    override fun invoke(block: OcrBlockUi): CharSequence = block.text
}
