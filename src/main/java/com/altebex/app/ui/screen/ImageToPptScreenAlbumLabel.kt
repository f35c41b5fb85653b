/*
 * Renders a 14sp SemiBold text label through an invoke operator with a RowScope receiver, so
 * calling the object inside a Row or Button content block draws it.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("unused", "RedundantVisibilityModifier", "ObjectPropertyName", "ClassName")
internal object ImageToPptScreenAlbumLabel {
  @Composable
  public operator fun RowScope.invoke() {
    // Styled like ImageToPptScreenCaptureLabel; restyle both together so they stay in step.
    Text(
      text = "🖼 相册",
      fontSize = 14.sp,
      fontWeight = FontWeight.SemiBold
    )
  }
}
