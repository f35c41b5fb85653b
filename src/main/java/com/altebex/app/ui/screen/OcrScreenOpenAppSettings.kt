/*
 * Click handler that opens the system app-details settings screen for this app, addressing it by a
 * package: URI built from the context's package name.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class OcrScreenOpenAppSettings(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${context.packageName}")
            )
        )
    }
}
