/*
 * Row-scoped reset label in the same light gray 0xFFE0E0E0 as the cancel label, but at 13.sp where
 * the cancel label is 14.sp.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenResetLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Text(
      text = "🔄 重置",
      color = Color(0xFFE0E0E0),
      fontSize = 13.sp
    )
  }
}
