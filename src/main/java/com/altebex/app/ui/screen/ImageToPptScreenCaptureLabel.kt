/*
 * Row-scoped camera label drawn as 14.sp SemiBold text with no color set, so it takes the
 * surrounding content color, unlike the gray Cancel and Reset labels.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenCaptureLabel {
  @Composable
  public operator fun RowScope.invoke() {
    Text(
      text = "📷 拍摄",
      fontSize = 14.sp,
      fontWeight = FontWeight.SemiBold
    )
  }
}
