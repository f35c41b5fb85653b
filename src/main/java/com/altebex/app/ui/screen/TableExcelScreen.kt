/*
 * Shows a screen where a member photographs or picks a table image, previews it, and sends its
 * bytes for cloud recognition into a spreadsheet file that can then be opened or shared. Every
 * piece of screen state lives in a remembered MutableState holder. The composable reads the
 * holders through delegates, while the loading and recognition helpers receive the holders
 * themselves and update them from coroutines. Control runs from a capture button through a login
 * and quota gate to a platform launcher, then to a confirm button that starts recognition. The
 * body shows one panel at a time, chosen in the order processing, quota reached, message, idle.
 */
package com.altebex.app.ui.screen

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.altebex.app.data.MemberManager
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

@Composable
fun TableExcelScreen(navController: NavHostController) {
    val context = LocalContext.current
    // The scope is tied to this composition, so coroutines launched for loading and recognition
    // are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // The state objects are handed to the shared helpers; the delegates read and write them here.
    val previewState = remember { mutableStateOf<Bitmap?>(null) }
    val processingState = remember { mutableStateOf(false) }
    val resultFileState = remember { mutableStateOf<File?>(null) }
    val messageState = remember { mutableStateOf("") }
    val bytesState = remember { mutableStateOf<ByteArray?>(null) }
    // Set to show the login dialog, both from the gates below and from inside recognizeToExcel,
    // which receives this holder.
    val loginState = remember { mutableStateOf(false) }
    // When true and nothing is processing, the body shows the trial-exhausted panel instead of any
    // result message.
    val limitState = remember { mutableStateOf(false) }
    // Incremented after a successful login and also handed to recognizeToExcel, so code outside
    // this function can change it.
    val tickState = remember { mutableStateOf(0) }
    var previewBitmap by previewState
    var processing by processingState
    var resultFile by resultFileState
    var resultMessage by messageState
    var pendingImageBytes by bytesState
    var showLoginDialog by loginState
    // Kept as a plain delegate because no helper needs it; only the login dialog reads and
    // switches it.
    var isRegisterMode by remember { mutableStateOf(false) }
    var limitReached by limitState
    var refreshTick by tickState
    var showWechatQrDialog by remember { mutableStateOf(false) }

    // GetContent gives a null uri when the picker is cancelled, which leaves all state untouched.
    // Loading runs on the IO dispatcher because it reads the picked content.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(Dispatchers.IO) { loadPickedImage(context, uri, previewState, bytesState, messageState, resultFileState) }
    }
    // TakePicturePreview returns a Bitmap directly instead of writing to a file, so the captured
    // image is passed to the helper with no uri.
    val takePictureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap: Bitmap? ->
        if (bitmap != null) scope.launch(Dispatchers.IO) { updateAfterCapture(bitmap, previewState, bytesState, messageState, resultFileState) }
    }
    // A denial leaves a message containing the word for permission, which the result panel later
    // matches to colour it red and offer an app-settings button.
    val cameraPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) takePictureLauncher.launch(null)
        else {
            Toast.makeText(context, "需要相机权限才能拍照", Toast.LENGTH_LONG).show()
            resultMessage = "未授予相机权限，无法拍照。请到系统设置中开启。"
        }
    }
    // limitReached is cleared first so an earlier quota panel disappears on every new attempt. The
    // checks run in a fixed order: login, then quota, then camera permission. For example, a
    // logged-in user without quota gets the quota panel, and neither the camera nor the permission
    // request opens.
    val onTakePhoto: () -> Unit = {
        limitReached = false
        if (!MemberManager.isLoggedIn()) showLoginDialog = true
        else if (!MemberManager.canUseServerFeature()) limitReached = true
        else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) takePictureLauncher.launch(null)
        else cameraPermLauncher.launch(Manifest.permission.CAMERA)
    }
    // This uses the same login and quota gate as taking a photo, but needs no runtime permission
    // before opening the picker.
    val onPickGallery: () -> Unit = {
        limitReached = false
        if (!MemberManager.isLoggedIn()) showLoginDialog = true
        else if (!MemberManager.canUseServerFeature()) limitReached = true
        else galleryLauncher.launch("image/*")
    }
    // The message and the old file are cleared, and processing is set on the main thread before
    // the coroutine starts. The confirm button therefore disables in the same frame, which blocks
    // double submission.
    val doRecognize: () -> Unit = {
        val bytes = pendingImageBytes
        if (bytes == null) resultMessage = "请先拍摄或选择表格图片"
        else { resultMessage = ""; resultFile = null; processing = true
            // The bytes are captured into a local before launch, so a later pick does not change
            // the request already in flight. No dispatcher is given, so the call starts on the
            // composition scope's main context.
            scope.launch { recognizeToExcel(context, bytes, processingState, loginState, limitState, tickState, resultFileState, messageState) }
        }
    }

    Scaffold(
        topBar = { TopAppBar(title = {}, navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, contentDescription = null) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = orange, titleContentColor = Color.White)) }
    ) { pad ->
        Column(modifier = Modifier.fillMaxSize().padding(pad).background(Color.White).padding(16.dp)) {
            Text("拍一张表格照片，云端精准还原成 Excel", color = textSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = onTakePhoto, modifier = Modifier.weight(1f).height(52.dp), shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6C5CE7))) { Text("📷 拍摄") }
                Button(onClick = onPickGallery, modifier = Modifier.weight(1f).height(52.dp), shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0984E3))) { Text("🖼 选择图片") }
            }

            Spacer(Modifier.height(12.dp))

            // The preview and the confirm button appear only once a bitmap has been set by one of
            // the loading helpers.
            previewBitmap?.let { bmp ->
                Image(bmp.asImageBitmap(), null, modifier = Modifier.fillMaxWidth().height(220.dp).background(Color(0xFFEEEEEE), RoundedCornerShape(12.dp)))
                Spacer(Modifier.height(12.dp))
                // The button is enabled only when bytes exist and no recognition is running; a
                // preview without bytes still shows but cannot be submitted.
                Button(onClick = doRecognize, modifier = Modifier.fillMaxWidth().height(50.dp), enabled = pendingImageBytes != null && !processing, shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6C5CE7))) { Text("确定识别") }
                Spacer(Modifier.height(12.dp))
            }

            // Processing outranks the quota panel, so a limit set during recognition shows only
            // after processing becomes false.
            if (processing) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = Color(0xFF6C5CE7))
                        Spacer(Modifier.height(12.dp))
                        Text("云端识别表格中…", color = textSecondary)
                    }
                }
            } else if (limitReached) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("⏳", fontSize = 40.sp)
                        Spacer(Modifier.height(12.dp))
                        Text("免费试用次数已用完", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(8.dp))
                        Text("添加微信，解除次数限制\n为爱发电，共建美好逍遥工具！", color = textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(12.dp))
                        Button(onClick = { showWechatQrDialog = true }, colors = ButtonDefaults.buttonColors(containerColor = orange), shape = RoundedCornerShape(12.dp)) { Text("联系+微信") }
                    }
                }
            } else if (resultMessage.isNotEmpty() && !processing) {
                // A permission message is red even if a file exists. Otherwise the message is
                // purple when a file was produced and red for every other outcome.
                val color = when { resultMessage.contains("权限") -> Color(0xFFE74C3C); resultFile != null -> Color(0xFF6C5CE7); else -> Color(0xFFE74C3C) }
                Text(resultMessage, color = color, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                if (resultFile != null) {
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // These actions receive the holder rather than the File, so they act on
                        // whatever file it holds when clicked.
                        OutlinedButton(onClick = OpenExcelAction(context, resultFileState), modifier = Modifier.weight(1f)) { Text("打开") }
                        Button(onClick = ShareExcelAction(context, resultFileState), modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6C5CE7))) { Text("分享") }
                    }
                }
                // This matches the same phrase as the camera-denied message above, so the settings
                // shortcut appears only for that case.
                if (resultMessage.contains("相机权限")) {
                    Spacer(Modifier.height(8.dp))
                    TextButton(onClick = OpenAppSettingsAction(context)) { Text("打开应用设置") }
                }
            } else {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("拍摄或选择表格图片，点「确定识别」开始", color = textSecondary)
                }
            }
        }
    }

    if (showLoginDialog) {
        // The dialog always opens with busy set to false and an empty message. A successful login
        // closes it, resets it to login mode and bumps the tick.
        LoginDialog(initialAccount = MemberManager.getLoginAccount(), register = isRegisterMode, busy = false, msg = "", onDismiss = { showLoginDialog = false }, onSwitchMode = { isRegisterMode = it }, onLoginSuccess = { showLoginDialog = false; isRegisterMode = false; refreshTick++ })
    }

    // The dialog is drawn outside the Scaffold, like the login dialog, so it overlays whichever
    // panel is showing.
    if (showWechatQrDialog) {
        WechatQrDialog(onDismiss = { showWechatQrDialog = false })
    }
}
