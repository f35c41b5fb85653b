/*
 * Switches the forgot mode to 1 and clears the error message so no earlier error shows; ignored
 * while busy.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class ForgotPasswordAction(
    private val submitBusy: MutableState<Boolean>,
    private val errMsg: MutableState<String>,
    private val forgotMode: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        if (!isSubmitBusy(submitBusy)) {
            setErrMsg(errMsg, "")
            setForgotMode(forgotMode, 1)
        }
    }
}
