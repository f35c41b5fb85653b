/*
 * Renders the orange 13sp text for the mode-switch link; the register flag chooses which of two
 * fixed prompts appears.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.altebex.app.ui.theme.orange

@Composable
internal fun RowScope.SwitchModeLinkLabel(register: Boolean) {
    Text(
        if (register) "已有账号？直接登录" else "没有账号？注册免费试用",
        color = orange,
        fontSize = 13.sp,
    )
}
