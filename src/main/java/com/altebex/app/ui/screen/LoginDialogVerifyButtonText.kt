/*
 * Draws the verify button label as one semibold Text that reads submitBusy on each composition,
 * showing the busy wording while verifyReset is pending.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

/** 「验证并继续」文案随 submitBusy 切换。 */
class LoginDialogVerifyButtonText(private val submitBusy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(rs: RowScope) {
        Text(
            if (readSubmitBusy(submitBusy)) "验证中…" else "验证并继续",
            fontWeight = FontWeight.SemiBold
        )
    }
}
