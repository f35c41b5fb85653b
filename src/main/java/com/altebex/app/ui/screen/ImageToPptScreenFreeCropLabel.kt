/*
 * Free-drag crop option label at 12.sp with no RowScope receiver, so it fits any composable slot.
 */
package com.altebex.app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenFreeCropLabel {
  @Composable
  public operator fun invoke() {
    Text(
      text = "自由拖动框选",
      fontSize = 12.sp
    )
  }
}
