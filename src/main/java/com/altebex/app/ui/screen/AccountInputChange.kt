/*
 * Stores account text through setAcc trimmed of surrounding whitespace, exactly as
 * AccountFieldChange does.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class AccountInputChange(
    private val acc: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setAcc(acc, text.trim())
    }
}
