/*
 * Row-scoped share label that takes all its text styling from its surroundings.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ImgToPdfScreenShareLabel: @Composable RowScope.() -> Unit = {
  Text(text = "📤 分享")
}
