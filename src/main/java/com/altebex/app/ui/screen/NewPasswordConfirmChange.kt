/*
 * Stores the second new-password entry unchanged in newPwd2 through setNewPwd2.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class NewPasswordConfirmChange(
    private val newPwd2: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setNewPwd2(newPwd2, text)
    }
}
