/*
 * Runs the member gate before taking a photo; a passing result calls the supplied camera lambda.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

import com.altebex.app.data.GateResult
import com.altebex.app.data.MemberManager

internal suspend fun OcrScreenOnTakePhoto(launchCamera: () -> Unit, showLoginState: MutableState<Boolean>, showQrState: MutableState<Boolean>) {
                val gate = MemberManager.gateFeature()
                                // Both flags are only ever set to true here, so the owner of these
                                // states must reset them.
                                when (gate) {
                                    GateResult.NEED_LOGIN -> showLoginState.value = true
                                    GateResult.EXHAUSTED -> showQrState.value = true
                                    else -> launchCamera()
                                }
}
