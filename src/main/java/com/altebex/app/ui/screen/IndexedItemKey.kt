/*
 * Derives a list item key by passing the index and the bitmap at that position to the supplied key
 * function.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap

class IndexedItemKey(
    private val key: (Int, Bitmap) -> Any,
    private val items: List<Bitmap>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
