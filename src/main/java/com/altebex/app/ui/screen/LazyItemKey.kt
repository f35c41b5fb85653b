/*
 * Turns an (index, record) key function into an index-only key by looking the record up in items.
 */
package com.altebex.app.ui.screen

import com.altebex.app.data.HistoryStore

class LazyItemKey(
    private val key: Function2<Int, HistoryStore.Record, Any>,
    private val items: List<HistoryStore.Record>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return this.key(
            index,
            this.items[index],
        )
    }
}
