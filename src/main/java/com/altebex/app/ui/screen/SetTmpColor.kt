/*
 * Stores the captured color c as the pending text color.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class SetTmpColor(private val c: Int, private val tmpColor: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        setTmpColor(tmpColor, c)
    }
}
