/*
 * Sets the forgot mode back to 0 on click, but does nothing while a submission is busy.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class CancelForgotAction(
    private val submitBusy: MutableState<Boolean>,
    private val forgotMode: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        if (!isSubmitBusy(submitBusy)) {
            setForgotMode(forgotMode, 0)
        }
    }
}
