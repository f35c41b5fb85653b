/*
 * Checks membership before opening the system photo picker. It shows the login dialog or the QR
 * dialog when the gate blocks, and otherwise launches the picker.
 */
package com.altebex.app.ui.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import com.altebex.app.data.GateResult
import com.altebex.app.data.MemberManager

internal suspend fun onPickGallery(
    picker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    showLogin: MutableState<Boolean>,
    showQr: MutableState<Boolean>
) {
    // gateFeature suspends, so this must run in a coroutine. Only NEED_LOGIN and EXHAUSTED stop
    // the flow; any other result opens the picker limited to images.
    when (MemberManager.gateFeature()) {
        GateResult.NEED_LOGIN -> showLogin.value = true
        GateResult.EXHAUSTED -> showQr.value = true
        else -> picker.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }
}

/**
 * Copies onPickGallery branch for branch, so a change to the gating in one does not carry over to
 * the other.
 */
private suspend fun onPickGallery2(
    picker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    showLogin: MutableState<Boolean>,
    showQr: MutableState<Boolean>,
) {
    when (MemberManager.gateFeature()) {
        GateResult.NEED_LOGIN -> showLogin.value = true
        GateResult.EXHAUSTED -> showQr.value = true
        else -> picker.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }
}
