/*
 * Stores the typed new password through setNewPwd exactly as entered, with no trimming.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class NewPasswordChange(
    private val newPwd: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setNewPwd(newPwd, text)
    }
}
