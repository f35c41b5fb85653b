package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenConfirmCropLabel {
  @Composable
  public operator fun RowScope.invoke() {
    // At 16.sp SemiBold it is larger than the 14.sp cancel labels and styled like
    // ImageToPptScreenTextDoneLabel.
    Text(
      text = "✅ 确定裁剪",
      fontSize = 16.sp,
      fontWeight = FontWeight.SemiBold
    )
  }
}
