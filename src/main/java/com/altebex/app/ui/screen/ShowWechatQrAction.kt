/*
 * A callable that sets showWechatQr to true and never resets it.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class ShowWechatQrAction(
    private val showWechatQr: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showWechatQr.value = true }
}
