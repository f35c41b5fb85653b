/*
 * Click handler that hides the update dialog by clearing its shared visibility flag.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class DismissUpdateDialogAction(
    private val showUpdateDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke(){
         showUpdateDialog.value = false }

}
