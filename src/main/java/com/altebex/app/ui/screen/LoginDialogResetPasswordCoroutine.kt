/*
 * Calls MemberManager.resetPwd with the account, the new password and the stored resetCode, then
 * clears submitBusy before reporting. Success sets resetOk, a confirmation message and forgotMode
 * 0, and blanks every password and code field so the user logs in afresh. Failure keeps the inputs
 * and shows the error.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import com.altebex.app.data.MemberManager

class LoginDialogResetPasswordCoroutine(
    private val acc: MutableState<String>,
    private val newPwd: MutableState<String>,
    private val resetCode: MutableState<String>,
    private val submitBusy: MutableState<Boolean>,
    private val resetOk: MutableState<Boolean>,
    private val resetMsg: MutableState<String>,
    private val forgotMode: MutableState<Int>,
    private val pwd: MutableState<String>,
    private val newPwd2: MutableState<String>,
    private val resetCodeInput: MutableState<String>
) {
    suspend operator fun invoke() {
        // resetCode holds the value copied from resetCodeInput after a successful verifyReset, not
        // the raw input field.
        val r = MemberManager.resetPwd(
            readAcc(acc),
            readNewPwd(newPwd),
            readResetCode(resetCode)
        )
        writeSubmitBusy(submitBusy, false)
        if (r.ok) {
            writeResetOk(resetOk, true)
            writeResetMsg(resetMsg, "✅ 密码重置成功，请用新密码登录")
            writeForgotMode(forgotMode, 0)
            writePwd(pwd, "")
            writeNewPwd(newPwd, "")
            writeNewPwd2(newPwd2, "")
            writeResetCode(resetCode, "")
            writeResetCodeInput(resetCodeInput, "")
            writeAcc(acc, readAcc(acc))
        } else {
            writeResetOk(resetOk, false)
            writeResetMsg(resetMsg, "重置失败：" + r.error)
        }
    }
}
