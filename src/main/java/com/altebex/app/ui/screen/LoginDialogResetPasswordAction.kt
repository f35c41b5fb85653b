/*
 * Checks the new password pair before any request is made. If both checks pass, it marks the
 * dialog busy and launches LoginDialogResetPasswordCoroutine in the given scope with the same
 * state holders. Each failed check writes a message to resetMsg, sets resetOk to false and returns
 * without touching submitBusy.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 「重置密码」按钮 onClick：长度校验 → 设忙态 → 调协程。 */
class LoginDialogResetPasswordAction(
    private val scope: CoroutineScope,
    private val newPwd: MutableState<String>,
    private val resetMsg: MutableState<String>,
    private val resetOk: MutableState<Boolean>,
    private val newPwd2: MutableState<String>,
    private val submitBusy: MutableState<Boolean>,
    private val acc: MutableState<String>,
    private val resetCode: MutableState<String>,
    private val forgotMode: MutableState<Int>,
    private val pwd: MutableState<String>,
    private val resetCodeInput: MutableState<String>
) {
    operator fun invoke() {
        // Length counts chars, so "abcde" (5) is rejected and "abcdef" (6) passes on to the match
        // check.
        if (readNewPwd(newPwd).length < 6) {
            writeResetMsg(resetMsg, "新密码至少6位")
            writeResetOk(resetOk, false)
            return
        }
        if (readNewPwd(newPwd) != readNewPwd2(newPwd2)) {
            writeResetMsg(resetMsg, "两次输入的密码不一致")
            writeResetOk(resetOk, false)
            return
        }
        writeSubmitBusy(submitBusy, true)
        // Clearing resetMsg drops any earlier validation or failure text before the request
        // starts.
        writeResetMsg(resetMsg, "")
        scope.launch {
            LoginDialogResetPasswordCoroutine(
                acc,
                newPwd,
                resetCode,
                submitBusy,
                resetOk,
                resetMsg,
                forgotMode,
                pwd,
                newPwd2,
                resetCodeInput
            ).invoke()
        }
    }
}
