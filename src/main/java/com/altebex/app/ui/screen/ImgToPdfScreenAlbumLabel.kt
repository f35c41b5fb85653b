/*
 * Row-scoped album label at 16.sp SemiBold, styled exactly like ImgToPdfScreenCaptureLabel so the
 * two source buttons match.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val ImgToPdfScreenAlbumLabel: @Composable RowScope.() -> Unit = {
  Text(text = "🖼 相册", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}
