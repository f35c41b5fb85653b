/*
 * Forwards each new text value straight into the edit text state through setEditText.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class EditTextChangeHandler(private val editText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        setEditText(editText, it)
    }
}
