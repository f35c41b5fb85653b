/*
 * Renders the semi-bold submit button text inside a row from the busy flag and the register mode.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.LoginButtonLabel(register: Boolean, submitBusy: MutableState<Boolean>) {
    // Busy is checked before register, so a pending submit shows the in-progress text in both
    // login and register mode.
    Text(
        if (isSubmitBusy(submitBusy)) "提交中…" else if (register) "注册并开始试用" else "登录",
        fontWeight = FontWeight.SemiBold,
    )
}
