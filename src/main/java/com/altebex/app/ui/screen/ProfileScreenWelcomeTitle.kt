package com.altebex.app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * No receiver, so any plain slot fits; color is fully opaque and ignores the theme.
 */
internal val profileScreenWelcomeTitle: @Composable () -> Unit = {
    Text("👤 欢迎使用逍遥工具", color = Color(0xFF172B63), fontWeight = FontWeight.Bold)
}
