/*
 * Click handler that sets the showPlaceDialog flag to true, making the place dialog visible.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class ShowPlaceDialogAction(
    private val showPlaceDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPlaceDialog.value = true
    }
}
