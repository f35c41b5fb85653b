/*
 * Shows the login/register dialog and the QR dialog independently, each controlled by a flag the
 * caller holds. The caller owns all state and gets dismiss, mode-switch and success events through
 * the callbacks.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.Composable
import com.altebex.app.data.MemberManager

/**
 * 注册/登录 + 公众号二维码弹窗。
 */
@Composable
fun FeatureGateDialogs(
    showLogin: Boolean,
    register: Boolean,
    showQr: Boolean,
    onLoginDismiss: () -> Unit,
    onLoginMode: (Boolean) -> Unit,
    onLoginSuccess: (String) -> Unit,
    onQrDismiss: () -> Unit
) {
    if (showLogin) {
        // The account field is prefilled from MemberManager.
        LoginDialog(
            initialAccount = MemberManager.getLoginAccount(),
            register = register,
            busy = false,
            msg = "",
            onDismiss = onLoginDismiss,
            onSwitchMode = onLoginMode,
            onLoginSuccess = onLoginSuccess
        )
    }
    // This check is separate from showLogin, so both dialogs render when both flags are true.
    if (showQr) WechatQrDialog(onDismiss = onQrDismiss)
}
