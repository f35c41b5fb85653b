/*
 * Starts a login or registration submission: it marks the form busy and clears any earlier error
 * right away, then runs submitLogin in a coroutine on the given scope. Every piece of form state
 * goes along to that call.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoginSubmitAction(
    private val scope: CoroutineScope,
    private val submitBusy: MutableState<Boolean>,
    private val errMsg: MutableState<String>,
    private val register: Boolean,
    private val onDismiss: () -> Unit,
    private val onLoginSuccess: (String) -> Unit,
    private val acc: MutableState<String>,
    private val pwd: MutableState<String>,
    private val forgotMode: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        setSubmitBusy(submitBusy, true)
        setErrMsg(errMsg, "")
        // Busy is set before the launch, so the other actions' isSubmitBusy checks already ignore
        // clicks while this coroutine runs.
        scope.launch {
            submitLogin(
                register,
                onDismiss,
                onLoginSuccess,
                acc,
                pwd,
                submitBusy,
                forgotMode,
                errMsg,
            )
        }
    }
}
