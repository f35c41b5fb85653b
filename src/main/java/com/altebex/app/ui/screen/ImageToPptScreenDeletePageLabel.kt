/*
 * Row-scoped delete-page label at 14.sp regular weight in the inherited content color, the same
 * size as the merge and cancel labels.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenDeletePageLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Text(
      text = "🗑 删除此页",
      fontSize = 14.sp
    )
  }
}
