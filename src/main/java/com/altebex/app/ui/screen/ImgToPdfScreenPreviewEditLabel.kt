/*
 * Row-scoped preview-edit label in white SemiBold with no font size, so its size comes from the
 * surrounding text style.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal val ImgToPdfScreenPreviewEditLabel: @Composable RowScope.() -> Unit = {
  Text(text = "预览编辑", color = Color.White, fontWeight = FontWeight.SemiBold)
}
