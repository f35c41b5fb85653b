/*
 * Routes a photo request through the membership gate: a failed check sets a Compose state flag to
 * open a dialog, and a pass launches capture or, without camera permission, the permission
 * request.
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

suspend fun takePhotoGate(
    context: Context,
    takePicture: ManagedActivityResultLauncher<Void?, Bitmap?>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showLogin: MutableState<Boolean>,
    showQr: MutableState<Boolean>
) {
    // 配额/会员检查
    when (MemberManager.gateFeature()) {
        GateResult.NEED_LOGIN -> showLogin.value = true
        GateResult.EXHAUSTED -> showQr.value = true
        else -> {
            // Every other gate result counts as allowed, but capture still needs the runtime
            // CAMERA grant first.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePicture.launch(null)
            } else {
                // This branch only asks for permission; no photo is taken here.
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }
}
