/*
 * Row-scoped SemiBold label for the confirm button of ProfileScreen's activation-result dialog.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val profileScreenGotItLabel: @Composable RowScope.() -> Unit = {
    Text("知道了", fontWeight = FontWeight.SemiBold)
}
