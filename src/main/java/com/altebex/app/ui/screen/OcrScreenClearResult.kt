/*
 * Switch handler that empties the result text on every toggle, whatever the checked value.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class OcrScreenClearResult(private val resultText: MutableState<String>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) { resultText.value = "" }
}
