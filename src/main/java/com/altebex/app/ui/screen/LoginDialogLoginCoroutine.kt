/*
 * Runs the login or registration request through MemberManager.login and applies the result to the
 * dialog's shared state. It clears busy first, then closes the dialog on success or fills errMsg
 * on failure.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import com.altebex.app.data.MemberManager

class LoginDialogLoginCoroutine(
    private val register: Boolean,
    private val onDismiss: () -> Unit,
    private val onLoginSuccess: (String) -> Unit,
    private val acc: MutableState<String>,
    private val pwd: MutableState<String>,
    private val submitBusy: MutableState<Boolean>,
    private val forgotMode: MutableState<Int>,
    private val errMsg: MutableState<String>
) {
    suspend operator fun invoke() {
        val r = MemberManager.login(readAcc(acc), readPwd(pwd), register)
        writeSubmitBusy(submitBusy, false)
        if (r.ok) {
            writeForgotMode(forgotMode, 0)
            onDismiss()
            // The account is read again after onDismiss, so the callback gets whatever acc holds
            // at that moment.
            onLoginSuccess(readAcc(acc))
        } else {
            writeErrMsg(errMsg, "登录失败：" + r.error)
        }
    }
}
