/*
 * Stores typed account text through setAcc with leading and trailing whitespace trimmed.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class AccountFieldChange(
    private val acc: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setAcc(acc, text.trim())
    }
}
