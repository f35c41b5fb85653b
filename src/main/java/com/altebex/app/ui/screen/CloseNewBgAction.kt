/*
 * Callable that closes the new-background dialog by setting the shared showNewBg flag to false.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class CloseNewBgAction(private val showNewBg: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showNewBg.value = false }
}
