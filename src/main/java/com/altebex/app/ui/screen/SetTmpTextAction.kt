/*
 * Text field callback that copies every edit straight into the temporary text state.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class SetTmpTextAction(
    private val tmpText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        tmpText.value = text
    }
}
