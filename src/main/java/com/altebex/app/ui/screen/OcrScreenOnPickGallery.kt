/*
 * Runs the member gate before a gallery pick and routes its result to one of three outcomes.
 */
package com.altebex.app.ui.screen

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.altebex.app.data.GateResult
import com.altebex.app.data.MemberManager

internal suspend fun OcrScreenOnPickGallery(galleryLauncher: ManagedActivityResultLauncher<String, Uri?>, showLoginState: MutableState<Boolean>, showQrState: MutableState<Boolean>) {
                val gate = MemberManager.gateFeature()
                                when (gate) {
                                    GateResult.NEED_LOGIN -> showLoginState.value = true
                                    GateResult.EXHAUSTED -> showQrState.value = true
                                    else -> galleryLauncher.launch("image/*")
                                }
}
