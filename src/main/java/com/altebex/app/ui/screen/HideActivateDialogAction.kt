/*
 * Closes the activate dialog by setting its shared state to false.
 */
package com.altebex.app.ui.screen

class HideActivateDialogAction(
    private val showActivateDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowActivateDialog(showActivateDialog, false)
    }
}
