/*
 * Callable that closes the merge view by setting the shared showMerge flag to false.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class CloseMergeAction(private val showMerge: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showMerge.value = false }
}
