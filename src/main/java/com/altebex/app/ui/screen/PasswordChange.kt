/*
 * Stores the typed password through setPwd exactly as given, spaces included.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class PasswordChange(
    private val pwd: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setPwd(pwd, text)
    }
}
