/*
 * Draws the reset button label as a single semibold Text that reads submitBusy on every
 * composition, so the label switches to the busy wording while a reset request is running.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

/** 「重置密码」文案随 submitBusy 切换。 */
class LoginDialogResetButtonText(private val submitBusy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(rs: RowScope) {
        Text(
            if (readSubmitBusy(submitBusy)) "提交中…" else "重置密码",
            fontWeight = FontWeight.SemiBold
        )
    }
}
