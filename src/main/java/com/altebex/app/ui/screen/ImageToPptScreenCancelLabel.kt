package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenCancelLabel {
  @Composable
  public operator fun RowScope.invoke() {
    // Same color value as ImageToPptScreenResetLabel and ImageToPptScreenTextCancelLabel; change
    // them together to keep these labels matching.
    Text(
      text = "✕ 取消",
      color = Color(0xFFE0E0E0),
      fontSize = 14.sp
    )
  }
}
