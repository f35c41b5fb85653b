/*
 * Passes the negated register flag to onSwitchMode, so true is sent as false and false as true;
 * clicks are ignored while busy.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class SwitchModeAction(
    private val onSwitchMode: (Boolean) -> Unit,
    private val register: Boolean,
    private val submitBusy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!isSubmitBusy(submitBusy)) {
            onSwitchMode(!register)
        }
    }
}
