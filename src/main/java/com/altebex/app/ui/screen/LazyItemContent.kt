package com.altebex.app.ui.screen

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.altebex.app.data.HistoryStore

class LazyItemContent(
    private val items: List<HistoryStore.Record>,
    private val viewing: MutableState<HistoryStore.Record?>,
    private val viewingIndex: MutableState<Int>,
    private val context: Context,
    private val records: MutableState<List<HistoryStore.Record>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    public override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer2: Composer,
        changed: Int
    ) {
        // The low bits of changed carry flags for each argument: bits 1–3 for scope, 4–6 for
        // index. Zero means unknown, so the composer is asked.
        var dirty: Int = changed
        sourceInformation(composer2, "C183@8439L26:LazyDsl.kt#428nma")
        if ((changed and 14) == 0) {
            dirty = dirty or if ((composer2.changed(scope))) 4 else 2
        }
        if ((changed and 112) == 0) {
            dirty = dirty or if ((composer2.changed(index))) 32 else 16
        }
        // The body is skipped only when the masked flags equal 146 and the composer allows
        // skipping. Both arguments reported unchanged contribute 2 | 16 = 18 of that 146.
        if (((dirty and 731) != 146) || !composer2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)",
                )
            }
            // Throws if index is outside items.
            val record: HistoryStore.Record = this.items.get(index)
            val itemDirty: Int = (dirty and 112) or (dirty and 14)
            // Each start is matched by one of the two endReplaceableGroup calls below, which keeps
            // the remembered slot aligned between compositions.
            composer2.startReplaceableGroup(-1376129139)
            composer2.startReplaceableGroup(648347756)
            val recordChanged: Boolean = composer2.changed(record)
            // The click action is re-created when the record or its index changes
            val invalid: Boolean = ((((itemDirty and 112) xor 48) > 32 && composer2.changed(index)) ||
                (itemDirty and 48) == 32) or recordChanged
            // Composer.Empty marks the first composition of this slot, so the action is always
            // created then.
            var value: Any? = composer2.rememberedValue()
            if (invalid || value === Composer.Empty) {
                value = ViewRecordAction(
                    record,
                    index,
                    this.viewing,
                    this.viewingIndex,
                )
                composer2.updateRememberedValue(value)
            }
            composer2.endReplaceableGroup()
            // The remove action is rebuilt on every composition and captures the current index.
            HistoryRow(
                record,
                value as Function0<Unit>,
                RemoveRecordAction(
                    this.context,
                    index,
                    this.records,
                ),
                composer2,
                0,
            )
            composer2.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer2.skipToGroupEnd()
        }
    }
}
