/*
 * Hides the clear-history confirmation dialog without touching stored or shown records.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class DismissClearConfirmAction(
    private val showClearConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        this.showClearConfirm.value = false
    }
}
