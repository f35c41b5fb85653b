/*
 * Click handler that shares the result text as it stands at click time, not at construction.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

class OcrScreenShareAction(private val doShareText: (String) -> Unit, private val resultText: MutableState<String>) : () -> Unit {
    override fun invoke() { doShareText(resultText.value) }
}
