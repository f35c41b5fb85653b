/*
 * Row-scoped bold label for the confirm button of ProfileScreen's new-version dialog.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val profileScreenDownloadLabel: @Composable RowScope.() -> Unit = {
    Text("立即下载", fontWeight = FontWeight.Bold)
}
