/*
 * Holds one text block's box, text and selection flag for display.
 */
package com.altebex.app.ui.screen

import com.altebex.app.data.TextBoxRect

data class OcrBlockUi(
    val rect: TextBoxRect,
    val text: String,
    val selected: Boolean,
)
