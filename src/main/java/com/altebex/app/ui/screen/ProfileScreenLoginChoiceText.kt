/*
 * Body text of ProfileScreen's login-or-register dialog; it takes no RowScope because
 * AlertDialog's text slot has no receiver.
 */
package com.altebex.app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.altebex.app.ui.theme.textSecondary

internal val profileScreenLoginChoiceText: @Composable () -> Unit = {
    Text("请选择登录或注册", color = textSecondary, fontSize = 14.sp)
}
