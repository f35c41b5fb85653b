/*
 * Collects pictures from the camera or gallery, stitches them vertically or horizontally with an
 * optional caption, and saves the result as a long JPEG. All screen state lives in remembered
 * MutableState objects. Those objects are passed as they are to helper actions and to the
 * thumbnail row content, so the helpers change the same state the screen reads. Adding images or
 * picking a caption position clears generatedFile, which hides the open and share buttons until
 * the next save. stitchBitmaps draws both the preview and, through saveLongImage, the saved file,
 * so they match for the same inputs.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.altebex.app.data.HistoryStore
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textSecondary
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ── 图片拼接：多张图片拼成一张长图（纵向或横向），可加一行文字 ─────────────────

@Composable
fun ImageStitchScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The list is replaced with a new list on each change, so Compose sees every edit.
    val bitmaps = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    val generatedFile = remember { mutableStateOf<File?>(null) }
    // pptFile is used in this screen only by the thumbnail row content.
    val pptFile = remember { mutableStateOf<File?>(null) }
    val saving = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val showPreview = remember { mutableStateOf(false) }
    val vertical = remember { mutableStateOf(true) }
    val textContent = remember { mutableStateOf("") }
    // textPos holds the index of the chosen position button, and textY the matching fraction of
    // the output height; they start at bottom, 0.9.
    val textPos = remember { mutableStateOf(0) }
    val textY = remember { mutableStateOf(0.9f) }
    // These three flags gate image adding behind login or a QR step and drive FeatureGateDialogs
    // below.
    val showLogin = remember { mutableStateOf(false) }
    val register = remember { mutableStateOf(false) }
    val showQr = remember { mutableStateOf(false) }

    // An empty result, such as a cancelled pick, is ignored, so an earlier saved file and message
    // stay visible.
    val add: (List<Bitmap>) -> Unit = { added ->
        if (added.isNotEmpty()) {
            bitmaps.value = bitmaps.value + added
            generatedFile.value = null
            message.value = null
        }
    }
    // onDenied sets the camera-permission message when photo permission is refused.
    val addImages = rememberAddImageActions(showLogin, showQr, onDenied = { message.value = "需要相机权限才能拍照" }, add = add)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("图片拼接") },
                navigationIcon = { BackIcon(navController) },
                actions = { OrientationButton(vertical)(this) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = orange, titleContentColor = Color.White)
            )
        }
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).background(Color.White).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = addImages.onTakePhoto,
                    Modifier.weight(1f).height(52.dp), shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF9B59B6))) { Text("📷 拍摄") }
                Button(onClick = addImages.onPickGallery,
                    Modifier.weight(1f).height(52.dp), shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0984E3))) { Text("🖼 相册") }
            }
            Text("已添加 ${bitmaps.value.size} 张（点缩略图旋转 90°，◀ ▶ 调整顺序）", color = textSecondary, fontSize = 12.sp)
            // The row content receives the list and both file states, so its edits can reset
            // earlier results.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = ImageStitchScreenRowContent(bitmaps, generatedFile, pptFile))

            OutlinedTextField(textContent.value, { textContent.value = it }, Modifier.fillMaxWidth(),
                placeholder = { Text("长图文字（可选）") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // textPos 0 bottom, 1 top, 2 centre, with the heights the preview also uses
                listOf("底部" to 0.9f, "顶部" to 0.1f, "居中" to 0.5f).forEachIndexed { i, (label, y) ->
                    val sel = textPos.value == i
                    // Each button sets the index and the height together and drops the last saved
                    // file, since the caption will move.
                    OutlinedButton(onClick = { textPos.value = i; textY.value = y; generatedFile.value = null }, Modifier.weight(1f),
                        colors = ButtonDefaults.outlinedButtonColors(containerColor = if (sel) orange else Color.Transparent,
                            contentColor = if (sel) Color.White else orange)) { Text(label) }
                }
            }

            // ImageStitchScreenPreviewAction runs only if showPreview is true after
            // ImageStitchScreenOpenPreview has returned.
            OutlinedButton(onClick = {
                ImageStitchScreenOpenPreview(bitmaps, message, showPreview)()
                if (showPreview.value) ImageStitchScreenPreviewAction(textContent, textPos, textY, showPreview)()
            }, Modifier.fillMaxWidth()) { Text("👁 预览") }
            Button(onClick = {
                if (bitmaps.value.isEmpty()) message.value = "请先添加图片"
                else {
                    // saving disables the button until the coroutine ends, so only one save runs
                    // at a time.
                    saving.value = true
                    scope.launch {
                        // The state values are read once here, and both stitching and file writing
                        // run on the IO dispatcher.
                        val f = withContext(Dispatchers.IO) { saveLongImage(context, bitmaps.value, vertical.value, textContent.value, textY.value) }
                        generatedFile.value = f
                        message.value = if (f != null) "长图已保存：${f.name}" else "保存失败，请重试"
                        saving.value = false
                    }
                }
            }, Modifier.fillMaxWidth().height(50.dp), enabled = !saving.value, shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orange)) { with(ImageStitchScreenSaveLabel(saving)) { invoke() } }

            // Green means a file was produced; a message without a file, such as a failure or a
            // missing image, shows in red.
            message.value?.let { Text(it, color = if (generatedFile.value != null) Color(0xFF00B894) else Color(0xFFE74C3C), fontSize = 13.sp) }
            generatedFile.value?.let { f ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(onClick = { openResult(context, f) }, Modifier.weight(1f), content = PdfToWordScreenOpenLabel)
                    Button(onClick = { shareResult(context, f) }, Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = orange), content = PdfToWordScreenShareLabel)
                }
            }
        }
    }

    if (showPreview.value) {
        // The stitched preview is rebuilt only when the list, direction, caption or caption height
        // changes, not on every recomposition.
        val preview = remember(bitmaps.value, vertical.value, textContent.value, textY.value) {
            stitchBitmaps(bitmaps.value, vertical.value, textContent.value, textY.value).asImageBitmap()
        }
        AlertDialog(
            onDismissRequest = { showPreview.value = false },
            confirmButton = { TextButton(onClick = { showPreview.value = false }) { Text("关闭") } },
            title = { Text("预览") },
            text = { Image(preview, contentDescription = "长图预览", modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp)) }
        )
    }
    FeatureGateDialogs(showLogin.value, register.value, showQr.value,
        onLoginDismiss = { showLogin.value = false },
        onLoginMode = { register.value = it },
        onLoginSuccess = { showLogin.value = false },
        onQrDismiss = { showQr.value = false })
}

/**
 * Joins the pictures top to bottom (each centred across the widest) or left to right (each
 * centred down the tallest) on white, and draws the caption centred at textY of the height.
 */
fun stitchBitmaps(bitmaps: List<Bitmap>, vertical: Boolean, text: String, textY: Float): Bitmap {
    // Example: 800x600 and 1000x400 give 1000x1000 vertically or 1800x600 horizontally. maxOf
    // throws on an empty list.
    val w = if (vertical) bitmaps.maxOf { it.width } else bitmaps.sumOf { it.width }
    val h = if (vertical) bitmaps.sumOf { it.height } else bitmaps.maxOf { it.height }
    val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(out)
    // The white fill shows beside narrower or shorter pictures, which are centred.
    canvas.drawColor(android.graphics.Color.WHITE)
    var at = 0f
    for (b in bitmaps) {
        // Example: an 800-wide picture in a 1000-wide vertical strip is drawn at x 100.
        if (vertical) canvas.drawBitmap(b, (w - b.width) / 2f, at, null) else canvas.drawBitmap(b, at, (h - b.height) / 2f, null)
        // at moves along the stitch axis by the size just drawn, so pictures touch with no gap.
        at += if (vertical) b.height else b.width
    }
    if (text.isNotBlank()) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.WHITE
            // The text size is a twelfth of the shorter side, about 83 px for a 1000x1000 result.
            textSize = minOf(w, h) / 12f
            textAlign = Paint.Align.CENTER
            // The black shadow keeps the white caption readable over light picture areas.
            setShadowLayer(6f, 0f, 0f, android.graphics.Color.BLACK)
        }
        // The baseline sits a third of the text size below textY of the height, putting the glyphs
        // roughly centred there; for h 1000 and textY 0.9 the baseline is about 928.
        canvas.drawText(text, w / 2f, h * textY + paint.textSize / 3, paint)
    }
    return out
}

/** 拼成长图并保存为 JPEG，记入历史（长图） */
fun saveLongImage(context: Context, bitmaps: List<Bitmap>, vertical: Boolean, text: String, textY: Float): File? = try {
    // Falls back to internal files when external app storage is unavailable.
    val dir = context.getExternalFilesDir(null) ?: context.filesDir
    val file = File(dir, "长图_${System.currentTimeMillis()}.jpg")
    // The stitched bitmap is built again here from the current inputs, not taken from the preview.
    file.outputStream().use { stitchBitmaps(bitmaps, vertical, text, textY).compress(Bitmap.CompressFormat.JPEG, 92, it) }
    // The history entry is added only after the JPEG has been written.
    HistoryStore.add(context, HistoryStore.TYPE_IMG, file.name, file.absolutePath)
    file
} catch (e: Exception) {
    // Any Exception from stitching, writing or the history store becomes null, which the screen
    // reports as a failed save.
    null
}

/**
 * Plain read and replace wrappers over the screen's states; each setter swaps in a whole new
 * value.
 */
internal fun getBitmaps(s: MutableState<List<Bitmap>>) = s.value
internal fun setBitmaps(s: MutableState<List<Bitmap>>, v: List<Bitmap>) { s.value = v }
internal fun setGeneratedFile(s: MutableState<File?>, v: File?) { s.value = v }
internal fun setPptFile(s: MutableState<File?>, v: File?) { s.value = v }
internal fun isVertical(s: MutableState<Boolean>) = s.value
internal fun setVertical(s: MutableState<Boolean>, v: Boolean) { s.value = v }
