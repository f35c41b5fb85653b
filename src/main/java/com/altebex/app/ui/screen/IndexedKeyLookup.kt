/*
 * Maps a list position to a key by passing the index and the item there to the key function.
 */
package com.altebex.app.ui.screen

internal class IndexedKeyLookup(
    private val key: (Int, Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {

    override operator fun invoke(index: Int): Any? {
        val item = items[index]
        return key(index, item)
    }
}
