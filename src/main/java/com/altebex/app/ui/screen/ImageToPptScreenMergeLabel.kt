/*
 * Row-scoped merge-into-one label at 14.sp regular weight in the inherited content color, styled
 * like the delete-page label.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenMergeLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Text(
      text = "🔗 拼成一张",
      fontSize = 14.sp
    )
  }
}
