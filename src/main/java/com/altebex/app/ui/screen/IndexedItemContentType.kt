/*
 * Gives every list position a null content type, throwing first if the index is out of range.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap

class IndexedItemContentType(
    private val items: List<Bitmap>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
