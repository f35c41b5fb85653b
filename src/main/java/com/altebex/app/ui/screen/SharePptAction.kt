/*
 * Sends the generated pptx through the system share chooser as a FileProvider content URI, with
 * the read grant attached. A launch failure becomes a short toast.
 */
package com.altebex.app.ui.screen

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider

/** 分享PPT：带clipData传递文件读取权限 */
internal class SharePptAction(private val context: Context, private val generatedFile: MutableState<java.io.File?>) : () -> Unit {
    override fun invoke() {
            val authority = context.packageName + ".fileprovider"
            // Like OpenPptAction, this needs a non-null generatedFile or it throws.
            val uri = FileProvider.getUriForFile(context, authority, generatedFile.value!!)
            val share = Intent(Intent.ACTION_SEND).apply {
                type = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant flag covers URIs in data and clipData but not in extras, so the
                // URI is placed in both places.
                clipData = ClipData.newRawUri("ppt", uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The chooser lets the user pick the target app, and any launch exception becomes a
            // short toast.
            try { context.startActivity(Intent.createChooser(share, "分享PPT")) } catch (e: Exception) {
                Toast.makeText(context, "无法分享", Toast.LENGTH_SHORT).show()
            }
    }
}
