/*
 * Forwards a row click to the wrapped callback, adding no behavior.
 */
package com.altebex.app.ui.screen

class HistoryRowClick(
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        this.onClick()
    }
}
