/*
 * Shows a dialog with a bundled QR image, caller-supplied title, subtitle and hint, and a button
 * that writes that image into the shared Pictures folder. On Android 9 and below, the button first
 * asks for the write-storage permission through an activity-result launcher and saves only once it
 * is granted. On Android 10 and above, it saves at once. saveQrToGallery reports each outcome as a
 * string through its callback, which the dialog stores in savedMsg and shows under the hint.
 */
package com.altebex.app.ui.screen

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.altebex.app.R
import com.altebex.app.ui.theme.Orange
import com.altebex.app.ui.theme.TextSecondary
import java.io.File
import java.io.FileOutputStream
import kotlin.text.contains

/**
 * 微信二维码弹窗 —— 试用次数用完时显示，引导用户添加微信解除限制
 *
 * 点击"保存到相册"按钮将弹框中展示的二维码图片保存至系统相册。
 */
@Composable
fun WechatQrDialog(
    onDismiss: () -> Unit,
    title: String = "试用次数已用完，请联系作者解除限制！",
    subtitle: String = "添加微信，解除次数限制\n为爱发电，共建美好逍遥工具！",
    hint: String = "长按二维码可保存到相册，或点击下方按钮"
) {
    val context = LocalContext.current
    // Holds the last save status. An empty string means no status row is drawn, and remember keeps
    // the value across recompositions while the dialog stays composed.
    var savedMsg by remember { mutableStateOf("") }

    // The launcher must be registered during composition, not inside the click handler. Its
    // callback runs after the user answers the permission prompt, saving on grant or setting the
    // refusal message otherwise.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) saveQrToGallery(context) { savedMsg = it }
        else savedMsg = "未授权，无法保存到相册"
    }

    // Android 9 及以下需先申请写存储权限
    fun onSaveClick() {
        // Clearing first hides the previous result, so a repeated click doesn't leave an old
        // message on screen while the new attempt runs.
        savedMsg = ""
        // P is API 28, so devices on 28 or lower take the permission path, while 29 and above go
        // straight to the MediaStore branch of saveQrToGallery.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else saveQrToGallery(context) { savedMsg = it }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onSaveClick() },
                colors = ButtonDefaults.buttonColors(containerColor = Orange),
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth()) {
                Text("保存到相册")
            }
        },
        dismissButton = { TextButton(onDismiss, modifier = Modifier.fillMaxWidth()) { Text("关闭") } },
        title = { Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) },
        text = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                Image(
                    painter = painterResource(R.drawable.wechat_qr),
                    contentDescription = "微信二维码",
                    modifier = Modifier.size(220.dp).background(Color.White, RoundedCornerShape(12.dp))
                )
                Spacer(Modifier.height(14.dp))
                Text(subtitle, color = TextSecondary, fontSize = 14.sp,
                    textAlign = TextAlign.Center, lineHeight = 20.sp)
                Spacer(Modifier.height(8.dp))
                Text(hint, color = TextSecondary.copy(alpha = 0.7f), fontSize = 11.sp,
                    textAlign = TextAlign.Center)
                // The status row appears only after a save attempt has produced a message.
                if (savedMsg.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    // The color is picked by searching the text for the success word, so "保存成功：…"
                    // turns green and any failure or refusal text turns red.
                    Text(savedMsg,
                        color = if (savedMsg.contains("成功")) Color(0xFF00B894) else Color(0xFFE74C3C),
                        fontSize = 12.sp, textAlign = TextAlign.Center)
                }
            }
        },
        containerColor = Color.White
    )
}

/**
 * 将微信二维码资源图片保存到系统相册
 * 适配 Android 10+ (分区存储/MediaStore) 与 Android 10 以下 (直接文件写入)
 */
private fun saveQrToGallery(context: android.content.Context, onResult: (String) -> Unit) {
    try {
        // decodeResource returns null when the drawable can't be decoded into a bitmap. The run
        // block then reports that and returns before anything is written.
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.wechat_qr)
            ?: run { onResult("保存失败：读取二维码失败"); return }

        // The millisecond timestamp gives each save its own file name, so repeated saves add new
        // images rather than reusing one name.
        val fileName = "逍遥工具_微信_${System.currentTimeMillis()}.png"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/逍遥工具")
                // IS_PENDING set to 1 keeps the new entry hidden from other apps while its bytes
                // are written. It is reset to 0 below, which makes the image visible.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val uri = context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
            ) ?: run { onResult("保存失败：无法创建文件"); return }
            context.contentResolver.openOutputStream(uri)?.use { os ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
            }
            // Clearing the values before setting IS_PENDING to 0 makes the update change only that
            // column.
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            context.contentResolver.update(uri, contentValues, null, null)
            onResult("保存成功：相册 › 图片 › 逍遥工具")
        } else {
            // Before Android 10, the image is written as a plain file under the public Pictures
            // directory instead of through MediaStore.
            @Suppress("DEPRECATION")
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                ?: run { onResult("保存失败：存储不可用"); return }
            // mkdirs creates the app subfolder, along with any missing parents, only when it
            // doesn't exist yet.
            val destDir = File(dir, "逍遥工具").also { if (!it.exists()) it.mkdirs() }
            val destFile = File(destDir, fileName)
            FileOutputStream(destFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The scan broadcast asks the media scanner to index the new file so gallery apps can
            // list it.
            @Suppress("DEPRECATION")
            context.sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile))
            )
            onResult("保存成功：相册 › 图片 › 逍遥工具")
        }
    } catch (e: Exception) {
        // Any exception thrown during decoding, inserting, writing or updating ends here, and its
        // message is appended to the failure text.
        onResult("保存失败：${e.message}")
    }
}
