/*
 * Appends the captured emoji string to the end of the edit text state when invoked.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class AppendEmojiAction(private val emj: String, private val editText: MutableState<String>) : () -> Unit {
    override fun invoke() {
        setEditText(editText, editTextValue(editText) + emj)
    }
}
