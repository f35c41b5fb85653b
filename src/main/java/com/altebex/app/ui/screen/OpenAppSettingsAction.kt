/*
 * A no-argument callable that opens the system app details screen for this app's own package,
 * built as a package: URI.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

internal class OpenAppSettingsAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
        )
    }
}
