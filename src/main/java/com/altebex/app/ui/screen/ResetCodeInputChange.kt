/*
 * Uppercases each edit of the reset code before storing it, so typing "ab1" stores "AB1".
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class ResetCodeInputChange(
    private val resetCodeInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setResetCodeInput(resetCodeInput, text.uppercase())
    }
}
