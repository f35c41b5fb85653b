/*
 * Row-scoped add-text label kept as a composable lambda value, 14.sp in the inherited color.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val ImgToPdfScreenAddTextLabel: @Composable RowScope.() -> Unit = {
  Text(text = "🅣 加文字", fontSize = 14.sp)
}
