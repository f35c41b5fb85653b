/*
 * Opens the login dialog with loginRegister reset to false and the login-choice prompt closed
 * first, so only the dialog remains visible.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class OpenLoginDialogAction(
    private val loginRegister: MutableState<Boolean>,
    private val showLoginChoice: MutableState<Boolean>,
    private val showLoginDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke(){
         loginRegister.value = false
            showLoginChoice.value = false
            showLoginDialog.value = true }

}
