/*
 * Row-scoped crop label at 14.sp in the inherited color, like the delete and move labels.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val ImgToPdfScreenCropLabel: @Composable RowScope.() -> Unit = {
  Text(text = "✂️ 裁剪", fontSize = 14.sp)
}
