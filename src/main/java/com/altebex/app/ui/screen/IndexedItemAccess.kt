/*
 * Reads the item at an index, which throws when out of range, then always returns null.
 */
package com.altebex.app.ui.screen

internal class IndexedItemAccess(
    private val items: List<Any>
) : Function1<Int, Any?> {

    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
