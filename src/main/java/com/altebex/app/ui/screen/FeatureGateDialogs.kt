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
        // The close button is hidden, and the account field is prefilled from MemberManager.
        LoginDialog(
            initialAccount = MemberManager.getLoginAccount(),
            register = register,
            showClose = false,              // 不可关闭
            saved = "",
            onDismiss = onLoginDismiss,
            onModeChange = onLoginMode,
            onSuccess = onLoginSuccess
        )
    }
    // Checked separately from showLogin, so both dialogs can appear together.
    if (showQr) WechatQrDialog(onDismiss = onQrDismiss)
}
