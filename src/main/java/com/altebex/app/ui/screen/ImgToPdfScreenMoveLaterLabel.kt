/*
 * Row-scoped move-later label at 14.sp with the arrow after the text, mirroring
 * ImgToPdfScreenMoveEarlierLabel.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val ImgToPdfScreenMoveLaterLabel: @Composable RowScope.() -> Unit = {
  Text(text = "后移 ▶", fontSize = 14.sp)
}
