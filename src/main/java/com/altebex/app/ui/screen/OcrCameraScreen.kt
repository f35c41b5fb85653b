/*
 * Runs the photo-to-text screen. A picture comes from the camera, after a CAMERA permission check,
 * or from the gallery, and is handed to a loader on the IO dispatcher together with the picture,
 * result and box-mode holders. When pendingBitmap and autoBox are both set, a LaunchedEffect runs
 * box recognition at once. Box mode draws the recognised lines as frames over a zoomable picture;
 * a tap toggles a frame, and the selected lines can be joined into resultText, which recognising
 * the whole image can also fill. All state lives in remembered holders that are passed by
 * reference to helper functions, and showLogin and showQr drive FeatureGateDialogs.
 */
package com.altebex.app.ui.screen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import com.altebex.app.ui.theme.darkGray
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textPrimary
import com.altebex.app.ui.theme.textSecondary
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ── 拍照识字：拍照/相册 → 框选识别或识别全部 → 保存、分享 ─────────────────────

@Composable
fun OcrCameraScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // bitmap is the picture on screen. pendingBitmap holds a picture waiting for automatic box
    // recognition and is set back to null once that has run.
    val bitmap = remember { mutableStateOf<Bitmap?>(null) }
    val pendingBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // URI of the cache file the camera writes to. It is kept so the result callback knows which
    // file to load or delete.
    val pendingPhotoUri = remember { mutableStateOf<Uri?>(null) }
    val resultText = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val recognizing = remember { mutableStateOf(false) }
    // boxMode shows the frames and the selection buttons. autoBox, together with pendingBitmap, is
    // a key of the LaunchedEffect below.
    val boxMode = remember { mutableStateOf(false) }
    val autoBox = remember { mutableStateOf(false) }
    val boxBase = remember { mutableStateOf<Bitmap?>(null) }
    // Pixel space in which the frame rectangles of boxes are measured; OcrImageWithBoxes scales
    // from this space to the displayed picture.
    val boxImageSize = remember { mutableStateOf(IntSize.Zero) }
    val boxes = remember { mutableStateOf<List<OcrBlockUi>>(emptyList()) }
    // Zoom factor and pan of the picture, shared by the transform gesture and the reset-zoom
    // button.
    val scale = remember { mutableStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // showLogin and showQr are handed to the take-photo and gallery actions and drive
    // FeatureGateDialogs at the end; register picks login or sign-up mode in that dialog.
    val showLogin = remember { mutableStateOf(false) }
    val register = remember { mutableStateOf(false) }
    val showQr = remember { mutableStateOf(false) }

    // The photo goes to a cache file shared through the FileProvider; OcrScreenTakePicture
    // loads it, then deletes it.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = pendingPhotoUri.value ?: return@rememberLauncherForActivityResult
        // Only a successful capture is loaded, off the main thread on Dispatchers.IO.
        if (ok) scope.launch(Dispatchers.IO) {
            OcrScreenTakePicture(context, uri, error, pendingBitmap, bitmap, resultText, boxMode, autoBox, pendingPhotoUri)
        } else {
            // On cancel or failure, the empty cache entry is removed through the content resolver
            // and the pending URI is cleared, so neither is kept.
            context.contentResolver.delete(uri, null, null)
            pendingPhotoUri.value = null
        }
    }
    // Each launch creates a new time-stamped file in the cache directory. The FileProvider URI is
    // stored before the camera starts, because the result callback reads it from pendingPhotoUri.
    // getUriForFile throws unless a FileProvider with this authority is declared for the package.
    val launchCamera: () -> Unit = {
        val file = File(context.cacheDir, "ocr_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        pendingPhotoUri.value = uri
        cameraLauncher.launch(uri)
    }
    // A refusal sets an error that names the camera permission. The error area searches for that
    // wording to decide whether to offer the app-settings button.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera() else error.value = "需要相机权限才能拍照，请到系统设置中开启"
    }
    // GetContent returns null when the user backs out, and in that case nothing changes.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(Dispatchers.IO) {
            loadGalleryBitmap(context, uri, error, pendingBitmap, bitmap, resultText, boxMode, autoBox)
        }
    }
    // The camera starts at once if the permission is already held. Otherwise the permission
    // callback starts it when the user grants it.
    val cameraWithPermission: () -> Unit = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) launchCamera()
        else permissionLauncher.launch(Manifest.permission.CAMERA)
    }
    // Sends the text as text/plain through the system chooser.
    val doShareText: (String) -> Unit = { text ->
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, "分享识别结果"))
    }

    // A new photo or picture is box-recognised at once.
    LaunchedEffect(pendingBitmap.value, autoBox.value) {
        // The effect restarts whenever either key changes. It acts only when a pending bitmap
        // exists and autoBox is true, and then clears both. The writes that clear them restart the
        // effect, which finds pendingBitmap null and does nothing, so the same picture is not
        // recognised twice.
        val bmp = pendingBitmap.value
        if (bmp != null && autoBox.value) {
            runBoxRecognize(context, bmp, recognizing, resultText, error, boxMode, boxBase, boxImageSize, boxes)
            pendingBitmap.value = null
            autoBox.value = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("拍照识字") },
                navigationIcon = { OcrScreenNavButton(navController)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = orange, titleContentColor = Color.White)
            )
        }
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).background(Color.White).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both source buttons run their action in a coroutine and pass it the launcher
                // together with showLogin and showQr.
                Button(onClick = { scope.launch { OcrScreenOnTakePhoto(cameraWithPermission, showLogin, showQr) } },
                    Modifier.weight(1f).height(52.dp), shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE84118))) { Text("📷 拍照") }
                Button(onClick = { scope.launch { OcrScreenOnPickGallery(galleryLauncher, showLogin, showQr) } },
                    Modifier.weight(1f).height(52.dp), shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0984E3))) { Text("🖼 相册") }
            }

            // Everything in this block captures bmp, so each button acts on the picture that was
            // shown when the block was composed.
            bitmap.value?.let { bmp ->
                OcrImageWithBoxes(bmp, boxMode.value, boxes, boxImageSize.value, scale, offset)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Box recognition can also be started by hand. It and recognise-all are both
                    // disabled while recognizing is true, so only one run is started at a time
                    // from these buttons.
                    OutlinedButton(onClick = { scope.launch { runBoxRecognize(context, bmp, recognizing, resultText, error, boxMode, boxBase, boxImageSize, boxes) } },
                        Modifier.weight(1f), enabled = !recognizing.value) { Text("🎯 框选识别") }
                    OutlinedButton(onClick = ResetZoomAction(scale, offset), Modifier.weight(1f)) { Text("重置缩放") }
                }
                Button(onClick = { scope.launch { recognizeAndSaveOcr(context, bmp, recognizing, resultText, error, boxMode) } },
                    Modifier.fillMaxWidth().height(50.dp), enabled = !recognizing.value, shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = orange)) { OcrScreenRecognizeLabel(recognizing)(this) }
            }

            // The select-all and deselect buttons and the joined-text button appear only in box
            // mode.
            if (boxMode.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = OcrScreenSelectAll(boxes), Modifier.weight(1f)) { Text("全选") }
                    OutlinedButton(onClick = OcrScreenDeselectAll(boxes), Modifier.weight(1f)) { Text("取消全选") }
                }
                // Recomputed from boxes on every recomposition, so the count in the label and the
                // enabled state follow each toggle.
                val selected = boxes.value.filter { it.selected }
                // Joins the selected lines with newlines in list order, not in tap order, and ends
                // box mode. The button is disabled when nothing is selected.
                Button(onClick = {
                    resultText.value = selected.joinToString("\n", transform = SelectedBlockText)
                    boxMode.value = false
                }, Modifier.fillMaxWidth(), enabled = selected.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00B894))) { OcrScreenSelectedTextLabel(selected.size)(this) }
            }

            if (error.value.isNotEmpty()) {
                Text(error.value, color = Color(0xFFE74C3C), fontSize = 13.sp)
                // The settings button appears only when the error text contains the
                // camera-permission phrase that the permission callback sets; any other error
                // shows only its text.
                if (error.value.contains("相机权限")) TextButton(onClick = OcrScreenOpenAppSettings(context)) { Text("打开应用设置") }
            }
            // A result shows with its share button. The hint shows only when there is no result,
            // no picture and no error.
            if (resultText.value.isNotEmpty()) {
                Text(resultText.value, fontSize = 15.sp, lineHeight = 22.sp, color = textPrimary,
                    modifier = Modifier.fillMaxWidth().background(Color(0xFFF5F6FA), RoundedCornerShape(10.dp)).padding(12.dp))
                Button(onClick = OcrScreenShareAction(doShareText, resultText), Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0984E3))) { Text("📤 分享") }
            } else if (bitmap.value == null && error.value.isEmpty()) {
                Text("拍照或从相册选择图片，识别其中的文字", color = textSecondary, fontSize = 13.sp)
            }
        }
    }

    // Placed after the Scaffold so the dialogs draw over the screen. A successful login only
    // closes the login dialog.
    FeatureGateDialogs(showLogin.value, register.value, showQr.value,
        onLoginDismiss = { showLogin.value = false },
        onLoginMode = { register.value = it },
        onLoginSuccess = { showLogin.value = false },
        onQrDismiss = { showQr.value = false })
}

/** The picture, fitted and zoomable, with the recognised lines framed over it; a tap toggles a frame */
@Composable
private fun OcrImageWithBoxes(
    bmp: Bitmap,
    boxMode: Boolean,
    boxes: androidx.compose.runtime.MutableState<List<OcrBlockUi>>,
    boxSpace: IntSize,
    scale: androidx.compose.runtime.MutableState<Float>,
    offset: androidx.compose.runtime.MutableState<Offset>
) {
    // The bitmap is converted once per bmp; a new bitmap produces a new ImageBitmap.
    val image = remember(bmp) { bmp.asImageBitmap() }
    // View size in pixels, set by onSizeChanged. It is zero until the first layout, which makes
    // fit, left and top all 0.
    val size = remember { mutableStateOf(IntSize.Zero) }
    // Frames are in boxSpace pixels; the picture is fitted and centred in the view.
    val fit = minOf(size.value.width / bmp.width.toFloat(), size.value.height / bmp.height.toFloat())
    // Margins of the picture after it is fitted and centred. Example: a 1000×720 view and a
    // 2000×1000 bitmap give fit = min(0.5, 0.72) = 0.5, a 1000×500 picture, left 0 and top (720 −
    // 500) / 2 = 110.
    val left = (size.value.width - bmp.width * fit) / 2f
    val top = (size.value.height - bmp.height * fit) / 2f
    // k turns frame pixels into view pixels: a picture shown 1000 px wide with a boxSpace 500 wide
    // gives k = 2. While boxSpace has no width, k is 0 and every frame shrinks to the point (left,
    // top).
    val k = if (boxSpace.width > 0) bmp.width * fit / boxSpace.width else 0f
    // The outer box takes the zoom and pan gestures. The inner box applies them through
    // graphicsLayer, and its pointerInput comes after graphicsLayer, so tap positions arrive in
    // the layer's unscaled space, the same space that left, top and k describe.
    Box(
        Modifier.fillMaxWidth().height(360.dp).background(darkGray, RoundedCornerShape(12.dp))
            .onSizeChanged { size.value = it }
            .transformable(rememberTransformableState(ZoomPan(scale, offset)))
    ) {
        Box(
            Modifier.fillMaxSize()
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value; translationX = offset.value.x; translationY = offset.value.y }
                .pointerInput(boxMode, k) {
                    detectTapGestures { p ->
                        if (!boxMode) return@detectTapGestures
                        // When frames overlap, the first frame in list order that contains the tap
                        // is the one toggled.
                        val idx = boxes.value.indexOfFirst { b ->
                            p.x in left + b.rect.left * k..left + b.rect.right * k && p.y in top + b.rect.top * k..top + b.rect.bottom * k
                        }
                        if (idx >= 0) OcrScreenToggleBox(boxes)(idx)
                    }
                }
        ) {
            Image(image, contentDescription = "识别图片", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            // Selected frames get a translucent green fill under a green outline; the others get
            // only an orange outline.
            if (boxMode) Canvas(Modifier.fillMaxSize()) {
                for (b in boxes.value) {
                    // Each edge is multiplied by k and shifted by the margins, the same mapping
                    // the tap test uses, so a drawn frame and its tap area match.
                    val tl = Offset(left + b.rect.left * k, top + b.rect.top * k)
                    val sz = Size((b.rect.right - b.rect.left) * k, (b.rect.bottom - b.rect.top) * k)
                    if (b.selected) drawRect(Color(0x5500B894), tl, sz)
                    drawRect(if (b.selected) Color(0xFF00B894) else orange, tl, sz, style = Stroke(3f))
                }
            }
        }
    }
}

/** Back to the previous screen */
class OcrScreenNavAction(private val navController: NavHostController) : () -> Unit {
    /**
     * popBackStack returns false when there is nothing to pop; that result is ignored here.
     */
    override fun invoke() { navController.popBackStack() }
}

/**
 * White text, so it stays readable on the orange top bar.
 */
val OcrScreenNavButtonLabel: @Composable RowScope.() -> Unit = { Text("‹ 返回", color = Color.White) }
