/*
 * Opens the preview by setting showPreview to true.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class ShowPreviewOnClick(private val showPreview: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowPreview(showPreview, true)
    }
}
