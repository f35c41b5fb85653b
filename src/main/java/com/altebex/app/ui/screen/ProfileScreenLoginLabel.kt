package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Reads "Log in / Register"; RowScope receiver suits a Button-style content slot.
 */
internal val profileScreenLoginLabel: @Composable RowScope.() -> Unit = {
    Text("登录 / 注册", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}
