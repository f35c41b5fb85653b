/*
 * Handles a tap by passing its position, along with the current preview bitmap, container size,
 * scale, offset and text list, to hitTextIndex. On a hit, it stores the index, calls loadDraft to
 * copy that text's fields into the edit states, and then turns on input mode. The constructor
 * takes State holders, not values, so each tap reads whatever they hold at that moment.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/** タップ位置のテキストを選択し、編集用の状態に読み込んで入力モードにする。 */
internal class TextHitSelector(
    private val curPreviewBmp: State<Bitmap?>,
    private val curContainerSize: State<IntSize>,
    private val curScale: State<Float>,
    private val curOffset: State<Offset>,
    private val curTextsOf: State<List<TextObj>>,
    private val activeIdx: MutableState<Int?>,
    private val editText: MutableState<String>,
    private val editColor: MutableState<Int>,
    private val editSize: MutableState<Int>,
    private val editX: MutableState<Float>,
    private val editY: MutableState<Float>,
    private val editOutline: MutableState<Boolean>,
    private val editFont: MutableState<Int>,
    private val editBubble: MutableState<Int>,
    private val editBubbleColor: MutableState<Int>,
    private val editBubbleW: MutableState<Float>,
    private val editBubbleH: MutableState<Float>,
    private val editBubbleAlpha: MutableState<Float>,
    private val inputMode: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(tap: Offset) {
        val hit = hitTextIndex(
            curPreviewBmp, curContainerSize, curScale, curOffset,
            curTextsOf, tap.x, tap.y
        )
        // A null hit means no text lies under the tap, so the active index, the edit fields and
        // the input mode all keep their previous values.
        if (hit != null) {
            activeIdx.value = hit
            loadDraft(
                curTextsOf, editText, editColor, editSize, editX, editY,
                editOutline, editFont, editBubble, editBubbleColor,
                editBubbleW, editBubbleH, editBubbleAlpha, hit
            )
            // Set only after loadDraft, so input mode opens with the chosen text's fields already
            // filled in.
            inputMode.value = true
        }
    }
}
