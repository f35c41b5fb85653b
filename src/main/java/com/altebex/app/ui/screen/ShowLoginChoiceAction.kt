/*
 * Click handler that only sets the shared flag showing the login-choice prompt.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class ShowLoginChoiceAction(
    private val showLoginChoice: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke(){
         showLoginChoice.value = true }

}
