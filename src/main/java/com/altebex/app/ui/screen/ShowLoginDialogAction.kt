package com.altebex.app.ui.screen

// Switches from the login choice to the login dialog in register mode
class ShowLoginDialogAction(
    private val loginRegister: androidx.compose.runtime.MutableState<Boolean>,
    private val showLoginChoice: androidx.compose.runtime.MutableState<Boolean>,
    private val showLoginDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    /**
     * Implements () -> Unit, so an instance can be passed wherever a no-argument callback is
     * expected.
     */
    override fun invoke() {
        setLoginRegister(loginRegister, true)
        setShowLoginChoice(showLoginChoice, false)
        setShowLoginDialog(showLoginDialog, true)
    }
}
