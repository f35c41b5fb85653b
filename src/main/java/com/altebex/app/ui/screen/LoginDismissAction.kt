/*
 * Click handler that passes the dismiss callback, busy flag and forgot mode to doDismiss, which
 * decides the outcome.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class LoginDismissAction(
    private val onDismiss: () -> Unit,
    private val submitBusy: MutableState<Boolean>,
    private val forgotMode: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        doDismiss(onDismiss, submitBusy, forgotMode)
    }
}
