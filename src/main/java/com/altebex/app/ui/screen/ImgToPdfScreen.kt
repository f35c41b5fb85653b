/*
 * Builds a screen that turns camera or gallery images into a list of PdfPage entries, lets the
 * user select, reorder, delete, crop and annotate them, edit copies in a preview, and write them
 * all to a PDF that can be opened or shared. The pages live in one composable state that is always
 * replaced with a new list. Every content change made in this function also clears generatedFile,
 * so an out-of-date PDF is not offered. Each dialog is driven by an index or flag state: a valid
 * page index or a true flag shows it, and -1, null or false closes it.
 */
package com.altebex.app.ui.screen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textPrimary
import com.altebex.app.ui.theme.textSecondary
import com.altebex.app.util.PdfUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ── 图片转 PDF：拍照/相册加页，选页排序删除，裁剪，加文字并定位，生成 PDF ──────────

@Composable
fun ImgToPdfScreen(navController: NavHostController) {
    // These states last as long as ImgToPdfScreen stays in composition; remember, unlike
    // rememberSaveable, does not keep them across configuration changes.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every write in this function assigns a new list, which is what notifies readers; changing
    // the old list in place would not recompose.
    val pages = remember { mutableStateOf<List<PdfPage>>(emptyList()) }
    // Index of the chosen page, -1 for none; the page actions appear only when it falls within
    // pages.value.indices, so -1 or an out-of-range index hides them.
    val selected = remember { mutableStateOf(-1) }
    // Last PDF produced; null hides the open/share row.
    val generatedFile = remember { mutableStateOf<File?>(null) }
    // True while a conversion runs; it disables the convert button, so a second tap cannot start
    // an overlapping run.
    val generating = remember { mutableStateOf(false) }
    // Page index for CropDialog; -1, or any index outside the list, shows no dialog because
    // getOrNull then returns null.
    val cropIndex = remember { mutableStateOf(-1) }
    val editTextIndex = remember { mutableStateOf(-1) }
    // Scratch copies of the page's text, ARGB colour and size; the dialog edits only these, so
    // cancelling leaves the page unchanged.
    val tmpText = remember { mutableStateOf("") }
    val tmpColor = remember { mutableStateOf(android.graphics.Color.BLACK) }
    // Text size as a fraction of page height, which the slider limits to 0.03–0.2.
    val tmpSizeF = remember { mutableStateOf(0.08f) }
    val showColorPicker = remember { mutableStateOf(false) }
    // Page whose text is being positioned; null removes the placement dialog.
    val placeTarget = remember { mutableStateOf<Int?>(null) }
    val placeTextIndex = remember { mutableStateOf<Int?>(null) }
    val showPreview = remember { mutableStateOf(false) }
    // Flags for the dialogs that FeatureGateDialogs draws; showLogin and showQr are also handed to
    // the add-image actions.
    val showLogin = remember { mutableStateOf(false) }
    val showRegister = remember { mutableStateOf(false) }
    val showQr = remember { mutableStateOf(false) }

    // Appends the new pages, selects the last one and drops any generated PDF. For example, 3
    // pages plus 2 added gives 5 pages with index 4 selected. An empty list changes nothing, so a
    // pick where every image fails keeps the selection.
    val addPages: (List<Bitmap>) -> Unit = { added ->
        if (added.isNotEmpty()) {
            pages.value = pages.value + added.map { PdfPage(it) }
            selected.value = pages.value.lastIndex
            generatedFile.value = null
        }
    }
    // Camera and gallery callbacks; both deliver their bitmaps to addPages.
    val addImages = rememberAddImageActions(showLogin, showQr, add = addPages)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("图片转PDF") },
                navigationIcon = { BackButton(navController)() },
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
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00B894)), content = ImgToPdfScreenCaptureLabel)
                Button(onClick = addImages.onPickGallery,
                    Modifier.weight(1f).height(52.dp), shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0984E3)), content = ImgToPdfScreenAlbumLabel)
            }
            Text("共 ${pages.value.size} 页，点缩略图选中一页", color = textSecondary, fontSize = 12.sp)
            // A new bitmap list is mapped on each composition, but PageThumbnails caches each
            // ImageBitmap per Bitmap.
            PageThumbnails(pages.value.map { it.bmp }, selected)

            // Read once, so every page action below uses the same index during this composition.
            val sel = selected.value
            if (sel in pages.value.indices) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedButton(onClick = SetCropIndexToSelected(selected, cropIndex), Modifier.weight(1f), content = ImgToPdfScreenCropLabel)
                    // Copies the page's existing text, colour and size into the scratch states
                    // before opening the dialog, so editing starts from the current values.
                    OutlinedButton(onClick = {
                        val p = pages.value[sel]
                        tmpText.value = p.text; tmpColor.value = p.textColor; tmpSizeF.value = p.textSize
                        setEditTextIndex(editTextIndex, sel)
                    }, Modifier.weight(1f), content = ImgToPdfScreenAddTextLabel)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedButton(onClick = MovePageUp(pages, selected, generatedFile), Modifier.weight(1f), content = ImgToPdfScreenMoveEarlierLabel)
                    OutlinedButton(onClick = MovePageDown(pages, selected, generatedFile), Modifier.weight(1f), content = ImgToPdfScreenMoveLaterLabel)
                    OutlinedButton(onClick = DeletePage(pages, selected, generatedFile), Modifier.weight(1f), content = ImgToPdfScreenDeletePageLabel)
                }
            }

            // Shown only when pages exist, which matches the guard on the preview dialog below.
            if (pages.value.isNotEmpty()) Button(onClick = ShowPreviewOnClick(showPreview), Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = textPrimary), content = ImgToPdfScreenPreviewEditLabel)
            // generating is set before the coroutine starts, so the button disables at once. It is
            // reset after setGeneratedFile, back on the scope's context rather than on the IO
            // thread.
            Button(onClick = {
                generating.value = true
                scope.launch {
                    // PDF writing runs on Dispatchers.IO; the millisecond timestamp gives each run
                    // its own file name.
                    val f = withContext(Dispatchers.IO) { PdfUtils.imagesToPdf(context, pages.value, "图片转PDF_${System.currentTimeMillis()}") }
                    setGeneratedFile(generatedFile, f)
                    generating.value = false
                }
            }, Modifier.fillMaxWidth().height(52.dp), enabled = pages.value.isNotEmpty() && !getGenerating(generating),
                shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = orange)) { ConvertButtonText(generating) }

            // Shown only once a file exists; any later page change nulls it and hides this row.
            getGeneratedFile(generatedFile)?.let { f ->
                Text("PDF 已生成：${f.name}", color = Color(0xFF00B894), fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(onClick = OpenPdfAction(context, generatedFile), Modifier.weight(1f), content = ImgToPdfScreenViewLabel)
                    Button(onClick = SharePdfAction(context, generatedFile), Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = orange), content = ImgToPdfScreenShareLabel)
                }
            }
        }
    }

    // 预览编辑：编辑页的副本，保存时把涂鸦、贴纸、文字画进页面
    if (showPreview.value && pages.value.isNotEmpty()) {
        // The remember sits inside the if, so the editable copies are rebuilt from the current
        // pages each time the preview opens and are discarded when it closes; pages change only on
        // save.
        val editPages = remember { mutableStateListOf(*pages.value.map { EditablePage(it.bmp) }.toTypedArray()) }
        // Calls renderPage on every editable page each time it is invoked, so save and share both
        // include the latest edits.
        val rendered = { editPages.map { renderPage(it) } }
        // A selection of -1 opens the editor at the first page. On save, zip pairs each page with
        // its rendered bitmap in order and keeps the page's other fields through copy.
        PreviewEditorDialog(editPages, selected.value.coerceAtLeast(0), onUpdatePage = { i, p -> editPages[i] = p },
            onClose = { setShowPreview(showPreview, false) },
            onSave = {
                pages.value = pages.value.zip(rendered()) { p, bmp -> p.copy(bmp = bmp) }
                setGeneratedFile(generatedFile, null)
                setShowPreview(showPreview, false)
            },
            onShare = {
                val uris = rendered().mapIndexed { i, bmp ->
                    val f = File(context.cacheDir, "预览_${i + 1}.jpg").apply { writeBytes(PdfUtils.bitmapToBytes(bmp)) }
                    // Files are named 预览_1.jpg, 预览_2.jpg and so on in the cache dir, and
                    // writeBytes overwrites the previous share's files. URIs use the
                    // packageName.fileprovider authority, and the read-permission flag lets the
                    // receiving app open them.
                    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
                }
                val send = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, "分享图片"))
            })
    }
    // 裁剪
    pages.value.getOrNull(cropIndex.value)?.let { page ->
        CropDialog(page.bmp, onCancel = { setCropIndex(cropIndex, -1) }) { cropped ->
            pages.value = pages.value.toMutableList().also { it[cropIndex.value] = page.copy(bmp = cropped) }
            // The replacement above swaps only the bitmap through copy. The PDF is then dropped,
            // and setting -1 last closes the dialog.
            setGeneratedFile(generatedFile, null)
            setCropIndex(cropIndex, -1)
        }
    }
    // 加文字：文字、颜色、字号（页高比例）
    if (getEditTextIndex(editTextIndex) in pages.value.indices) {
        // Confirm passes the scratch values and the placement states to ApplyTextEdit. Cancel only
        // receives editTextIndex, so it cannot alter pages.
        TextEditDialog(tmpText, tmpColor, showColorPicker, UpdateTmpText(tmpText),
            onConfirm = ApplyTextEdit(tmpText, pages, editTextIndex, tmpColor, tmpSizeF, generatedFile, placeTarget, placeTextIndex),
            onCancel = ClearEditTextIndex(editTextIndex)) {
            Text("字号", fontSize = 12.sp, color = textSecondary)
            // Bounds the height fraction to 0.03–0.2; the default 0.08 lies inside this range.
            Slider(getTmpSizeF(tmpSizeF), TmpSizeSetter(tmpSizeF), valueRange = 0.03f..0.2f)
        }
    }
    // Drawn over the text dialog while its flag is true, and shares tmpColor with that dialog.
    if (showColorPicker.value) ColorPickerDialog(tmpColor, showColorPicker)
    // 定位文字
    pages.value.getOrNull(getPlaceTarget(placeTarget) ?: -1)?.let { page ->
        val editMode = remember { mutableStateOf(true) }
        // These view states are remembered inside the let, along with editMode, so zoom, pan and
        // mode reset each time the placement dialog opens.
        val scale = remember { mutableStateOf(1f) }
        val offset = remember { mutableStateOf(Offset.Zero) }
        val containerSize = remember { mutableStateOf(IntSize.Zero) }
        // Keyed on page, so a page that compares unequal restarts the drag position from its
        // stored textX and textY.
        val pos = remember(page) { mutableStateOf(Offset(page.textX, page.textY)) }
        // Dismissing clears only placeTarget; placeTextIndex is cleared only when a placement is
        // committed.
        FullscreenDialog(onDismiss = { setPlaceTarget(placeTarget, null) }) {
            TextPlaceDialogContent({ setPlaceTarget(placeTarget, null) }, editMode, scale, offset, containerSize, page, pos) { placed ->
                val at = getPlaceTarget(placeTarget) ?: return@TextPlaceDialogContent
                // placeTarget is read again at commit time, and the early return above skips the
                // commit once it has been cleared.
                pages.value = pages.value.toMutableList().also { it[at] = placed }
                setGeneratedFile(generatedFile, null)
                setPlaceTarget(placeTarget, null)
                setPlaceTextIndex(placeTextIndex, null)
            }
        }
    }
    // All gate dialogs are composed every time and shown by their flags. A successful login only
    // hides the login dialog; it does not resume the camera or gallery action that was blocked.
    FeatureGateDialogs(showLogin.value, showRegister.value, showQr.value,
        onLoginDismiss = { showLogin.value = false },
        onLoginMode = { showRegister.value = it },
        onLoginSuccess = { showLogin.value = false },
        onQrDismiss = { showQr.value = false })
}

/** The camera (through the gate, then the camera permission) and the photo picker of the multi-image screens */
internal class AddImageActions(val onTakePhoto: () -> Unit, val onPickGallery: () -> Unit)

/**
 * Registers three activity-result launchers for this composition and returns callbacks that run
 * takePhotoGate or onPickGallery in a coroutine, with results reaching add as a list of bitmaps.
 * The launchers are remembered, so this must be called unconditionally during composition.
 */
@Composable
internal fun rememberAddImageActions(
    showLogin: MutableState<Boolean>,
    showQr: MutableState<Boolean>,
    onDenied: () -> Unit = {},
    add: (List<Bitmap>) -> Unit
): AddImageActions {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // TakePicturePreview yields a preview bitmap, or null when the capture is cancelled, which is
    // ignored.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp -> bmp?.let { add(listOf(it)) } }
    // On grant the camera opens with no input; on refusal onDenied runs, and by default that does
    // nothing.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) takePicture.launch(null) else onDenied()
    }
    // Decoding runs on IO, and mapNotNull drops URIs that fail to load. add then runs on the
    // scope's context, even with an empty list when nothing loaded or the pick was cancelled.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        scope.launch { add(withContext(Dispatchers.IO) { uris.mapNotNull { PdfUtils.loadBitmapCapped(context, it) } }) }
    }
    // Positional arguments: the first is the camera path, the second the gallery path.
    return AddImageActions(
        { scope.launch { takePhotoGate(context, takePicture, permissionLauncher, showLogin, showQr) } },
        { scope.launch { onPickGallery(picker, showLogin, showQr) } }
    )
}

/** The pages as a strip of thumbnails; a tap selects one */
@Composable
internal fun PageThumbnails(bitmaps: List<Bitmap>, selected: MutableState<Int>) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        itemsIndexed(bitmaps) { i, bmp ->
            val image = remember(bmp) { bmp.asImageBitmap() }
            // The selected thumbnail gets a 3dp orange border; the others get 1dp grey.
            Image(image, contentDescription = "第${i + 1}页", contentScale = ContentScale.Crop,
                modifier = Modifier.size(72.dp).background(Color(0xFFEEEEEE), RoundedCornerShape(8.dp))
                    .border(if (selected.value == i) 3.dp else 1.dp, if (selected.value == i) orange else Color(0xFFDDDDDD), RoundedCornerShape(8.dp))
                    .clickable { setSelected(selected, i) })
        }
    }
}

@Composable
internal fun FullscreenDialog(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // usePlatformDefaultWidth = false lets the dark surface span the whole screen instead of the
    // platform's dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = Color(0xFF111111)) { content() }
    }
}

/** Full-screen crop of one bitmap: free box or a centred box of a fixed ratio */
@Composable
internal fun CropDialog(bmp: Bitmap, onCancel: () -> Unit, onCrop: (Bitmap) -> Unit) {
    // All crop state is created when the dialog enters composition, so each opening starts from
    // free mode, a 1:1 ratio and no selection.
    val editMode = remember { mutableStateOf(true) }
    val scale = remember { mutableStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // 0 is free selection; 1 is a centred box of the chosen ratio, as the effect below checks.
    val mode = remember { mutableStateOf(0) }
    val ratio = remember { mutableStateOf(1f) }
    val containerSize = remember { mutableStateOf(IntSize.Zero) }
    // The selection is in fractions of the bitmap, 0–1 on each axis; null means nothing has been
    // selected yet.
    val sel = remember { mutableStateOf<RectF?>(null) }
    val dragging = remember { mutableStateOf(false) }
    // Ratios are width over height, so 3:4 is 0.75 and 16:9 is about 1.78.
    val aspects = listOf("1:1" to 1f, "3:4" to 0.75f, "4:3" to 4f / 3f, "9:16" to 9f / 16f, "16:9" to 16f / 9f)
    // A fixed ratio starts as the largest centred box of that ratio, which a drag then moves.
    LaunchedEffect(mode.value, ratio.value) {
        if (mode.value == 1) {
            // Takes the widest box of the ratio that fits. For a 4000×3000 bitmap at 1:1, fw =
            // min(1, 3000/4000) = 0.75 and fh = min(1, 4000/3000) → 1, giving RectF(0.125, 0,
            // 0.875, 1), a 3000×3000 square. In free mode this effect leaves sel as it is.
            val fw = minOf(1f, ratio.value * bmp.height / bmp.width)
            val fh = minOf(1f, bmp.width / (ratio.value * bmp.height))
            sel.value = RectF((1 - fw) / 2, (1 - fh) / 2, (1 + fw) / 2, (1 + fh) / 2)
        }
    }
    FullscreenDialog(onDismiss = onCancel) {
        // The lambda is the fit scale, the smaller of the two axis ratios, so the whole bitmap
        // fits. For example, a 1080×1920 container and a 4000×3000 bitmap give min(0.27, 0.64) =
        // 0.27.
        CropDialogContent(onCancel, editMode, scale, offset, mode, aspects, ratio, containerSize,
            { cw, ch -> minOf(cw.toFloat() / bmp.width, ch.toFloat() / bmp.height) }, bmp, sel, dragging, onCrop)
    }
}

/** Text, its colour (swatches or the RGB picker) and a size control that the caller gives */
@Composable
internal fun TextEditDialog(
    tmpText: MutableState<String>,
    tmpColor: MutableState<Int>,
    showColorPicker: MutableState<Boolean>,
    onTextChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    confirmLabel: @Composable RowScope.() -> Unit = { Text("确定") },
    cancelLabel: @Composable RowScope.() -> Unit = { Text("取消") },
    sizeControl: @Composable () -> Unit
) {
    // Swatches are ARGB ints, and a swatch counts as chosen only on exact equality, so a custom
    // colour that matches none leaves every ring unhighlighted.
    val swatches = listOf(android.graphics.Color.BLACK, android.graphics.Color.WHITE, 0xFFE74C3C.toInt(), 0xFFFF6B1A.toInt(),
        0xFFF1C40F.toInt(), 0xFF00B894.toInt(), 0xFF0984E3.toInt(), 0xFF6C5CE7.toInt())
    // Tapping outside the dialog acts like cancel.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text("添加文字") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The field shows only tmpText, so typing appears only if onTextChange writes the
                // value back.
                OutlinedTextField(tmpText.value, onTextChange, Modifier.fillMaxWidth(), placeholder = { Text("输入文字") })
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    swatches.forEach { c ->
                        Box(Modifier.size(26.dp).background(Color(c), CircleShape)
                            .border(if (tmpColor.value == c) 3.dp else 1.dp, if (tmpColor.value == c) orange else Color(0xFF999999), CircleShape)
                            .clickable(onClick = SetTmpColor(c, tmpColor)))
                    }
                    // Sets the flag for the RGB picker, which the screen draws over this dialog.
                    Text("🎨", fontSize = 20.sp, modifier = Modifier.clickable(onClick = OpenColorPicker(showColorPicker)))
                }
                // The caller's size control renders below the swatches.
                sizeControl()
            }
        },
        confirmButton = { TextButton(onClick = onConfirm, content = confirmLabel) },
        dismissButton = { TextButton(onClick = onCancel, content = cancelLabel) }
    )
}

/** RGB sliders; confirming makes the mix the text colour */
@Composable
internal fun ColorPickerDialog(tmpColor: MutableState<Int>, showColorPicker: MutableState<Boolean>) {
    // The channels start from tmpColor when the picker enters composition; the screen removes it
    // on close, so each opening starts from the current colour.
    val red = remember { mutableStateOf(android.graphics.Color.red(tmpColor.value)) }
    val green = remember { mutableStateOf(android.graphics.Color.green(tmpColor.value)) }
    val blue = remember { mutableStateOf(android.graphics.Color.blue(tmpColor.value)) }
    val pickedCustom = remember { mutableStateOf(tmpColor.value) }
    // Cancel and outside taps only hide the picker, so tmpColor keeps its value.
    AlertDialog(
        onDismissRequest = { showColorPicker.value = false },
        title = { Text("自定义颜色") },
        text = {
            Column {
                // Color(red, green, blue) is opaque, so any alpha in tmpColor does not show in
                // this preview.
                Box(Modifier.fillMaxWidth().height(36.dp).background(Color(red.value, green.value, blue.value), RoundedCornerShape(8.dp)))
                // Each slider passes its float to its setter, while the label shows the Int
                // channel state.
                Text("R ${red.value}", fontSize = 12.sp); Slider(red.value.toFloat(), RedSetter(red), valueRange = 0f..255f)
                Text("G ${green.value}", fontSize = 12.sp); Slider(green.value.toFloat(), GreenSetter(green), valueRange = 0f..255f)
                Text("B ${blue.value}", fontSize = 12.sp); Slider(blue.value.toFloat(), BlueSetter(blue), valueRange = 0f..255f)
            }
        },
        confirmButton = { TextButton(onClick = ColorPickConfirm(red, green, blue, pickedCustom, tmpColor, showColorPicker)) { Text("确定") } },
        dismissButton = { TextButton(onClick = { showColorPicker.value = false }) { Text("取消") } }
    )
}

/**
 * Thin accessors over MutableState.value; writing through a setter recomposes readers just as
 * direct assignment does.
 */
internal fun getPages(s: MutableState<List<PdfPage>>) = s.value
internal fun setPages(s: MutableState<List<PdfPage>>, v: List<PdfPage>) { s.value = v }
internal fun getSelected(s: MutableState<Int>) = s.value
internal fun setSelected(s: MutableState<Int>, v: Int) { s.value = v }
internal fun getGeneratedFile(s: MutableState<File?>) = s.value
internal fun getGenerating(s: MutableState<Boolean>) = s.value
internal fun getTmpText(s: MutableState<String>) = s.value
internal fun setTmpText(s: MutableState<String>, v: String) { s.value = v }
internal fun getTmpColor(s: MutableState<Int>) = s.value
internal fun setTmpColor(s: MutableState<Int>, v: Int) { s.value = v }
internal fun getTmpSizeF(s: MutableState<Float>) = s.value
internal fun getEditTextIndex(s: MutableState<Int>) = s.value
internal fun setEditTextIndex(s: MutableState<Int>, v: Int) { s.value = v }
internal fun getPlaceTarget(s: MutableState<Int?>) = s.value
internal fun setPlaceTarget(s: MutableState<Int?>, v: Int?) { s.value = v }
internal fun setPlaceTextIndex(s: MutableState<Int?>, v: Int?) { s.value = v }
internal fun setCropIndex(s: MutableState<Int>, v: Int) { s.value = v }
internal fun setShowColorPicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowPreview(s: MutableState<Boolean>, v: Boolean) { s.value = v }
