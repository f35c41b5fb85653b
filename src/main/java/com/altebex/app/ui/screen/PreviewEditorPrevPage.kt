/*
 * Steps the preview back one page and resets zoom and pan.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// 切到上一页，并重置缩放和偏移
internal class PreviewEditorPrevPage(private val pageIndex: MutableState<Int>, private val scale: MutableState<Float>, private val offset: MutableState<Offset>) : () -> Unit {

   override fun invoke() {
      // On page 0, −1 clamps back to 0, yet zoom and pan still reset.
      pageIndex.value = (pageIndex.value - 1).coerceAtLeast(0)
      scale.value = 1.0F
      offset.value = Offset.Zero
   }
}
