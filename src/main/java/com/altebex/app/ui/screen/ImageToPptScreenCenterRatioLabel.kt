package com.altebex.app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenCenterRatioLabel {
  @Composable
  public operator fun invoke() {
    // Same 12.sp size as ImageToPptScreenFreeCropLabel; keep the two sizes aligned.
    Text(
      text = "按比例居中",
      fontSize = 12.sp
    )
  }
}
