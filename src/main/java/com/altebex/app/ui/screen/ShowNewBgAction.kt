/*
 * Click handler that sets the showNewBg flag to true for the UI reading it.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class ShowNewBgAction(private val showNewBg: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showNewBg.value = true
    }
}
