/*
 * Row-scoped delete-page label at 14.sp, with the same text and size as
 * ImageToPptScreenDeletePageLabel.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val ImgToPdfScreenDeletePageLabel: @Composable RowScope.() -> Unit = {
  Text(text = "🗑 删除此页", fontSize = 14.sp)
}
