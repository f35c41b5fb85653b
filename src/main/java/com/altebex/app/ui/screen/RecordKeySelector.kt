/*
 * Keys each list item by the record's hashCode, ignoring its index.
 */
package com.altebex.app.ui.screen

import com.altebex.app.data.HistoryStore

object RecordKeySelector : Function2<Int, HistoryStore.Record, Any> {
    public override fun invoke(index: Int, item: HistoryStore.Record): Any = item.hashCode()
}
