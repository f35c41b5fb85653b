/*
 * Row-scoped view label whose size, weight and color all come from the surrounding style.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ImgToPdfScreenViewLabel: @Composable RowScope.() -> Unit = {
  Text(text = "查看")
}
