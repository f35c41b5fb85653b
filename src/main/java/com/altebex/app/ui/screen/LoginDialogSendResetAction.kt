/*
 * Handles the verify button press: it marks the dialog busy, clears errMsg and launches
 * LoginDialogVerifyResetCoroutine in the given scope, which clears busy again once verification
 * returns. No input check runs here, so an empty code is still sent.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 「验证并继续」按钮 onClick：设置忙态、调协程。 */
class LoginDialogSendResetAction(
    private val scope: CoroutineScope,
    private val submitBusy: MutableState<Boolean>,
    private val errMsg: MutableState<String>,
    private val acc: MutableState<String>,
    private val resetCodeInput: MutableState<String>,
    private val resetCode: MutableState<String>,
    private val resetMsg: MutableState<String>,
    private val forgotMode: MutableState<Int>
) {
    operator fun invoke() {
        writeSubmitBusy(submitBusy, true)
        writeErrMsg(errMsg, "")
        scope.launch {
            LoginDialogVerifyResetCoroutine(
                acc,
                resetCodeInput,
                submitBusy,
                resetCode,
                errMsg,
                resetMsg,
                forgotMode
            ).invoke()
        }
    }
}
