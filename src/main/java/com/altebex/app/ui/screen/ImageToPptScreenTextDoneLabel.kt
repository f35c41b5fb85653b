package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenTextDoneLabel {
  @Composable
  public operator fun RowScope.invoke() {
    // Uses the same 16.sp SemiBold style as ImageToPptScreenConfirmCropLabel, so the two stay
    // visually matched.
    Text(
      text = "✅ 完成",
      fontSize = 16.sp,
      fontWeight = FontWeight.SemiBold
    )
  }
}
