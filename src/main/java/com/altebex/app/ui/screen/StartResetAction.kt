/*
 * Sets the forgot mode to 1 unless busy; unlike ForgotPasswordAction, it leaves the error message
 * unchanged.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class StartResetAction(
    private val submitBusy: MutableState<Boolean>,
    private val forgotMode: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        if (!isSubmitBusy(submitBusy)) {
            setForgotMode(forgotMode, 1)
        }
    }
}
