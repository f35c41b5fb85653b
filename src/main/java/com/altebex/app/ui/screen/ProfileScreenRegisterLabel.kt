package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Reads "Register" at 15.sp, one step below profileScreenLoginLabel's 16.sp label.
 */
internal val profileScreenRegisterLabel: @Composable RowScope.() -> Unit = {
    Text("注册", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}
