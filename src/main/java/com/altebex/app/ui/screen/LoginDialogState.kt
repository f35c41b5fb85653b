/*
 * Wraps each read and write of the login dialog's MutableState holders in a top-level function, so
 * the dialog's split-out pieces can share one set of state objects without touching .value
 * themselves. The read, write and set helpers are one-line pass-throughs. doDismiss guards closing
 * against a submit in progress. submitLogin passes all of its arguments to
 * LoginDialogLoginCoroutine and invokes it.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

// ── 登录弹窗拆分件共用的状态读写 ──────────────────────────────────────

internal fun readAcc(s: MutableState<String>) = s.value
internal fun readPwd(s: MutableState<String>) = s.value
internal fun readNewPwd(s: MutableState<String>) = s.value
internal fun readNewPwd2(s: MutableState<String>) = s.value
internal fun readResetCode(s: MutableState<String>) = s.value
internal fun readResetCodeInput(s: MutableState<String>) = s.value
internal fun readSubmitBusy(s: MutableState<Boolean>) = s.value
/**
 * Returns the same value as readSubmitBusy: the busy flag as it is now.
 */
internal fun isSubmitBusy(s: MutableState<Boolean>) = s.value

/**
 * Each write helper assigns the value exactly as given, with no trimming or checks, so any
 * composable that reads the same holder recomposes.
 */
internal fun writeAcc(s: MutableState<String>, v: String) { s.value = v }
internal fun writePwd(s: MutableState<String>, v: String) { s.value = v }
internal fun writeNewPwd(s: MutableState<String>, v: String) { s.value = v }
internal fun writeNewPwd2(s: MutableState<String>, v: String) { s.value = v }
internal fun writeResetCode(s: MutableState<String>, v: String) { s.value = v }
internal fun writeResetCodeInput(s: MutableState<String>, v: String) { s.value = v }
internal fun writeErrMsg(s: MutableState<String>, v: String) { s.value = v }
internal fun writeResetMsg(s: MutableState<String>, v: String) { s.value = v }
internal fun writeResetOk(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun writeSubmitBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun writeForgotMode(s: MutableState<Int>, v: Int) { s.value = v }

/**
 * The set helpers do the same as the write helpers of the same name, so either one updates the
 * same holder.
 */
internal fun setAcc(s: MutableState<String>, v: String) { s.value = v }
internal fun setPwd(s: MutableState<String>, v: String) { s.value = v }
internal fun setNewPwd(s: MutableState<String>, v: String) { s.value = v }
internal fun setNewPwd2(s: MutableState<String>, v: String) { s.value = v }
internal fun setResetCodeInput(s: MutableState<String>, v: String) { s.value = v }
internal fun setErrMsg(s: MutableState<String>, v: String) { s.value = v }
internal fun setSubmitBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setForgotMode(s: MutableState<Int>, v: Int) { s.value = v }

/** 提交进行中不允许关闭；关闭时回到正常登录模式 */
internal fun doDismiss(onDismiss: () -> Unit, submitBusy: MutableState<Boolean>, forgotMode: MutableState<Int>) {
    // While a submit is running, the call does nothing at all: forgotMode is not reset and
    // onDismiss is not called, so the dialog stays open.
    if (submitBusy.value) return
    // forgotMode is cleared before onDismiss runs, so a caller that reads it inside onDismiss
    // already sees 0.
    forgotMode.value = 0
    onDismiss()
}

/** 登录 / 注册提交 */
internal suspend fun submitLogin(
    register: Boolean,
    onDismiss: () -> Unit,
    onLoginSuccess: (String) -> Unit,
    acc: MutableState<String>,
    pwd: MutableState<String>,
    submitBusy: MutableState<Boolean>,
    forgotMode: MutableState<Int>,
    errMsg: MutableState<String>
) = LoginDialogLoginCoroutine(register, onDismiss, onLoginSuccess, acc, pwd, submitBusy, forgotMode, errMsg).invoke()
