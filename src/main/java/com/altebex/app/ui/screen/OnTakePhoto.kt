/*
 * Gates camera capture on membership and then on the CAMERA permission. A blocked gate opens the
 * login or QR dialog; a passed gate takes a picture or asks for permission.
 */
package com.altebex.app.ui.screen

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.altebex.app.data.GateResult
import com.altebex.app.data.MemberManager

/** 拍照前校验，无登录/次数用尽时展示登录或二维码弹窗 */
private suspend fun onTakePhoto(
    context: Context,
    takePicture: ManagedActivityResultLauncher<Void?, Bitmap?>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showLogin: MutableState<Boolean>,
    showQr: MutableState<Boolean>
) {
    // Results other than NEED_LOGIN and EXHAUSTED fall through to the camera path.
    when (MemberManager.gateFeature()) {
        GateResult.NEED_LOGIN -> showLogin.value = true
        GateResult.EXHAUSTED -> showQr.value = true
        else -> {
            // With permission granted, takePicture is launched with null input and delivers a
            // Bitmap or null. Without it, this call only requests the permission, so no picture is
            // taken in the same call.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) takePicture.launch(null)
            else permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
}

/**
 * Same logic as onTakePhoto with braced branches, so edits to the gating must be made in both.
 */
private suspend fun onTakePhoto2(
    context: Context,
    takePicture: ManagedActivityResultLauncher<Void?, Bitmap?>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showLogin: MutableState<Boolean>,
    showQr: MutableState<Boolean>,
) {
    when (MemberManager.gateFeature()) {
        GateResult.NEED_LOGIN -> showLogin.value = true
        GateResult.EXHAUSTED  -> showQr.value  = true
        else -> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
                takePicture.launch(null)
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }
}
