/*
 * Checks the entered code with MemberManager.verifyReset. On success it copies the code into
 * resetCode for the later resetPwd call, clears both messages and sets forgotMode to 2. On failure
 * only errMsg changes.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import com.altebex.app.data.MemberManager

class LoginDialogVerifyResetCoroutine(
    private val acc: MutableState<String>,
    private val resetCodeInput: MutableState<String>,
    private val submitBusy: MutableState<Boolean>,
    private val resetCode: MutableState<String>,
    private val errMsg: MutableState<String>,
    private val resetMsg: MutableState<String>,
    private val forgotMode: MutableState<Int>
) {
    suspend operator fun invoke() {
        val vc = MemberManager.verifyReset(readAcc(acc), readResetCodeInput(resetCodeInput))
        writeSubmitBusy(submitBusy, false)
        if (vc.ok) {
            // The code is copied only after verification passes, so this path never hands an
            // unverified value to resetPwd.
            writeResetCode(resetCode, readResetCodeInput(resetCodeInput))
            writeErrMsg(errMsg, "")
            writeResetMsg(resetMsg, "")
            writeForgotMode(forgotMode, 2)
        } else {
            writeErrMsg(errMsg, "验证失败：" + vc.error)
        }
    }
}
