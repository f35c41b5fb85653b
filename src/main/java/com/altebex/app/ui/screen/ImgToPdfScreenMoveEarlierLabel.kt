/*
 * Row-scoped move-earlier label at 14.sp with the arrow before the text, mirroring
 * ImgToPdfScreenMoveLaterLabel.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val ImgToPdfScreenMoveEarlierLabel: @Composable RowScope.() -> Unit = {
  Text(text = "◀ 前移", fontSize = 14.sp)
}
