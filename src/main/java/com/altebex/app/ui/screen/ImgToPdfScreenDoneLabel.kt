/*
 * Row-scoped done label at 16.sp SemiBold, with the same text and style as
 * ImageToPptScreenTextDoneLabel.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val ImgToPdfScreenDoneLabel: @Composable RowScope.() -> Unit = {
  Text(text = "✅ 完成", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}
