/*
 * Row-scoped camera label at 16.sp SemiBold, the same style as ImgToPdfScreenAlbumLabel; change
 * both together to keep them matched.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val ImgToPdfScreenCaptureLabel: @Composable RowScope.() -> Unit = {
  Text(text = "📷 拍摄", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}
