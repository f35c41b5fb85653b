/*
 * Gives every item a null content type; the index lookup throws when out of range.
 */
package com.altebex.app.ui.screen

import com.altebex.app.data.HistoryStore

class LazyItemType(
    private val items: List<HistoryStore.Record>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        this.items[index]
        return null
    }
}
