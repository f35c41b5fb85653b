/*
 * Hands the generated pptx to an external viewer through a FileProvider content URI and shows a
 * long toast when the launch throws.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider

/** 打开PPT：系统能打开pptx就直接打开，否则提示可分享后用其他应用打开 */
internal class OpenPptAction(private val context: Context, private val generatedFile: MutableState<java.io.File?>) : () -> Unit {
    override fun invoke() {
            // FileProvider.getUriForFile throws if this authority or the file's directory is not
            // configured for the provider.
            val authority = context.packageName + ".fileprovider"
            // Precondition: a file must already be generated, since a null value throws here.
            val uri = FileProvider.getUriForFile(context, authority, generatedFile.value!!)
            val open = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation")
                // Without this grant the viewing app cannot read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Any exception from startActivity, such as no app handling the pptx type, is caught
            // and becomes a toast.
            try {
                context.startActivity(open)
            } catch (e: Exception) {
                Toast.makeText(context, "无应用可打开PPT，可分享后用WPS/Office打开", Toast.LENGTH_LONG).show()
            }
    }
}
