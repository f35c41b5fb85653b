/*
 * Closes the text editor by setting editTextIndex to -1, the no-edit value.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class ClearEditTextIndex(private val editTextIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        setEditTextIndex(editTextIndex, -1)
    }
}
