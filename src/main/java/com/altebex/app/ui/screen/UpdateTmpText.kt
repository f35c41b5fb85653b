/*
 * Stores each received string as the pending edit text.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class UpdateTmpText(private val tmpText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        setTmpText(tmpText, it)
    }
}
