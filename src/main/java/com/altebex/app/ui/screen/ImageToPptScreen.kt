/*
 * Builds a list of slides from photos, gallery images and generated backgrounds. Pages can be
 * cropped, captioned, placed, deleted or merged, and the list is written to a .pptx. The slides
 * list is replaced as a whole on each edit, and selected indexes into it, with -1 meaning none.
 * While a dialog is open, text edits go into the tmp states and are copied into the selected slide
 * only on confirm. The edits made in this function clear generatedFile. writePptx maps each slide
 * onto a page 720 pt wide, turning fractional text positions and pixel text sizes into slide
 * coordinates.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.altebex.app.data.HistoryStore
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textSecondary
import com.altebex.app.util.PdfUtils
import java.awt.Dimension
import java.awt.geom.Rectangle2D
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.poi.sl.usermodel.PictureData
import org.apache.poi.sl.usermodel.TextParagraph
import org.apache.poi.xslf.usermodel.XMLSlideShow

// ── 图片转 PPT：拍照/相册/空白背景做页，裁剪、加文字定位、拼成一张，生成 .pptx ─────

@Composable
fun ImageToPptScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val slides = remember { mutableStateOf<List<PptSlide>>(emptyList()) }
    // getOrNull(-1) is null, so with nothing selected the page tools and text dialog stay hidden.
    val selected = remember { mutableStateOf(-1) }
    val generatedFile = remember { mutableStateOf<File?>(null) }
    val generating = remember { mutableStateOf(false) }
    val showMerge = remember { mutableStateOf(false) }
    val showNewBg = remember { mutableStateOf(false) }
    // The new-background choices start at 16:9 white and are kept between openings of that dialog.
    val bgW = remember { mutableStateOf(16) }
    val bgH = remember { mutableStateOf(9) }
    val bgColor = remember { mutableStateOf(android.graphics.Color.WHITE) }
    val bgText = remember { mutableStateOf("") }
    val showText = remember { mutableStateOf(false) }
    // Working copies for the text dialog; tmpX and tmpY are fractions of the picture's width and
    // height.
    val tmpText = remember { mutableStateOf("") }
    val tmpColor = remember { mutableStateOf(android.graphics.Color.BLACK) }
    val tmpSize = remember { mutableStateOf(40) }
    val tmpX = remember { mutableStateOf(0.5f) }
    val tmpY = remember { mutableStateOf(0.5f) }
    val showPlaceDialog = remember { mutableStateOf(false) }
    val showColorPicker = remember { mutableStateOf(false) }
    // -1 means no crop dialog; any valid index opens one for that slide.
    val cropIndex = remember { mutableStateOf(-1) }
    val showLogin = remember { mutableStateOf(false) }
    val showRegister = remember { mutableStateOf(false) }
    val showQr = remember { mutableStateOf(false) }

    val addSlides: (List<Bitmap>) -> Unit = { added ->
        if (added.isNotEmpty()) {
            // New pages go to the end and the last one becomes selected; adding 3 to 2 pages
            // selects index 4.
            slides.value = slides.value + added.map { PptSlide(it) }
            selected.value = slides.value.lastIndex
            generatedFile.value = null
        }
    }
    val addImages = rememberAddImageActions(showLogin, showQr, add = addSlides)
    // Replaces the slide at selected with s; it is reached only while selected names a slide.
    val updateSelected: (PptSlide) -> Unit = { s ->
        slides.value = slides.value.toMutableList().also { it[selected.value] = s }
        generatedFile.value = null
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("图片转PPT") },
                navigationIcon = { BackButton(navController)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = orange, titleContentColor = Color.White)
            )
        }
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).background(Color.White).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = addImages.onTakePhoto,
                    Modifier.weight(1f).height(52.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE67E22))) {
                    with(ImageToPptScreenCaptureLabel) { invoke() }
                }
                Button(onClick = addImages.onPickGallery,
                    Modifier.weight(1f).height(52.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0984E3))) {
                    with(ImageToPptScreenAlbumLabel) { invoke() }
                }
                OutlinedButton(onClick = ShowNewBgAction(showNewBg), Modifier.weight(1f).height(52.dp)) { Text("🎨 新背景") }
            }
            Text("共 ${slides.value.size} 页，点缩略图选中一页", color = textSecondary, fontSize = 12.sp)
            PageThumbnails(slides.value.map { it.bmp }, selected)

            // The page tools show only when selected is a valid index.
            slides.value.getOrNull(selected.value)?.let { slide ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedButton(onClick = { cropIndex.value = selected.value }, Modifier.weight(1f)) { Text("✂️ 裁剪", fontSize = 14.sp) }
                    // The dialog starts from the slide's current text settings, so cancelling
                    // leaves the slide unchanged.
                    OutlinedButton(onClick = {
                        tmpText.value = slide.text; tmpColor.value = slide.textColor; tmpSize.value = slide.textSize
                        tmpX.value = slide.textX; tmpY.value = slide.textY
                        showText.value = true
                    }, Modifier.weight(1f)) { Text("🅣 加文字", fontSize = 14.sp) }
                    // Example: with 3 pages and index 2 deleted, selected becomes 1; deleting the
                    // only page sets -1.
                    OutlinedButton(onClick = {
                        slides.value = slides.value.filterIndexed { i, _ -> i != selected.value }
                        selected.value = if (slides.value.isEmpty()) -1 else selected.value.coerceAtMost(slides.value.lastIndex)
                        generatedFile.value = null
                    }, Modifier.weight(1f)) { with(ImageToPptScreenDeletePageLabel) { invoke() } }
                }
            }
            OutlinedButton(onClick = MergeSlidesAction(context, slides, showMerge), Modifier.fillMaxWidth()) {
                with(ImageToPptScreenMergeLabel) { invoke() }
            }
            // The enabled check below keeps writePptx from being called with no slides, since it
            // reads the first slide.
            Button(onClick = {
                generating.value = true
                scope.launch {
                    // A failed write stores null, which hides the result row without showing a
                    // message.
                    generatedFile.value = withContext(Dispatchers.IO) { writePptx(context, slides.value, "图片转PPT_${System.currentTimeMillis()}") }
                    generating.value = false
                }
            }, Modifier.fillMaxWidth().height(52.dp), enabled = slides.value.isNotEmpty() && !generating.value,
                shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = orange)) { ImageToPptButtonLabel(generating) }

            generatedFile.value?.let { f ->
                Text("PPT 已生成：${f.name}", color = Color(0xFF00B894), fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(onClick = OpenPptAction(context, generatedFile), Modifier.weight(1f), content = PdfToWordScreenOpenLabel)
                    Button(onClick = SharePptAction(context, generatedFile), Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = orange), content = PdfToWordScreenShareLabel)
                }
            }
        }
    }

    if (showMerge.value) {
        AlertDialog(
            onDismissRequest = CloseMergeAction(showMerge),
            title = { Text("拼成一张") },
            text = { Text("将全部 ${slides.value.size} 页上下拼接为一页？") },
            confirmButton = { TextButton(onClick = ConfirmMergeSlidesAction(slides, selected, generatedFile, showMerge)) { Text("确定") } },
            dismissButton = { TextButton(onClick = CloseMergeAction(showMerge)) { Text("取消") } }
        )
    }
    if (showNewBg.value) {
        // Each label maps to a width and height ratio; a button counts as selected only when both
        // parts match.
        val sizes = listOf("16:9" to (16 to 9), "4:3" to (4 to 3), "1:1" to (1 to 1), "9:16" to (9 to 16))
        // The hex literals are ARGB with full alpha; toInt keeps the bit pattern as a negative
        // Int.
        val colors = listOf(android.graphics.Color.WHITE, android.graphics.Color.BLACK, 0xFF172B63.toInt(), 0xFFFF6B1A.toInt(), 0xFF00B894.toInt(), 0xFFF1C40F.toInt())
        AlertDialog(
            onDismissRequest = CloseNewBgAction(showNewBg),
            title = { Text("新背景") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        sizes.forEach { (label, wh) ->
                            val sel = bgW.value == wh.first && bgH.value == wh.second
                            OutlinedButton(onClick = { bgW.value = wh.first; bgH.value = wh.second },
                                colors = ButtonDefaults.outlinedButtonColors(containerColor = if (sel) orange else Color.Transparent,
                                    contentColor = if (sel) Color.White else orange)) { Text(label, fontSize = 12.sp) }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        colors.forEach { c ->
                            Box(Modifier.size(28.dp).background(Color(c), CircleShape)
                                .border(if (bgColor.value == c) 3.dp else 1.dp, if (bgColor.value == c) orange else Color(0xFF999999), CircleShape)
                                .clickable { bgColor.value = c })
                        }
                    }
                    OutlinedTextField(bgText.value, { bgText.value = it }, Modifier.fillMaxWidth(), placeholder = { Text("居中文字（可选）") })
                }
            },
            confirmButton = { TextButton(onClick = NewBackgroundAction(bgH, bgW, bgColor, bgText, slides, selected, showNewBg, generatedFile)) { Text("添加") } },
            dismissButton = { TextButton(onClick = CloseNewBgAction(showNewBg)) { Text("取消") } }
        )
    }
    // Cropping replaces the slide's bitmap and keeps its text; cropIndex goes back to -1 either
    // way.
    slides.value.getOrNull(cropIndex.value)?.let { slide ->
        CropDialog(slide.bmp, onCancel = { cropIndex.value = -1 }) { cropped ->
            updateSelected(slide.copy(bmp = cropped))
            cropIndex.value = -1
        }
    }
    // Read once per composition and shared by the text and placement dialogs, which need a current
    // slide.
    val textSlide = slides.value.getOrNull(selected.value)
    if (showText.value && textSlide != null) {
        TextEditDialog(tmpText, tmpColor, showColorPicker, SetTmpTextAction(tmpText),
            onConfirm = {
                updateSelected(textSlide.copy(text = tmpText.value, textPos = 0, textColor = tmpColor.value, textSize = tmpSize.value, textX = tmpX.value, textY = tmpY.value))
                showText.value = false
            },
            onCancel = { showText.value = false },
            confirmLabel = { with(ImageToPptScreenTextDoneLabel) { invoke() } },
            cancelLabel = { with(ImageToPptScreenTextCancelLabel) { invoke() } }) {
            Text("字号 ${tmpSize.value}", fontSize = 12.sp, color = textSecondary)
            // Text size runs from 8 to 120 bitmap pixels.
            Slider(tmpSize.value.toFloat(), TmpSizeChangeAction(tmpSize), valueRange = 8f..120f)
            OutlinedButton(onClick = ShowPlaceDialogAction(showPlaceDialog), Modifier.fillMaxWidth()) { DragPositionLabel(tmpX, tmpY)(this) }
        }
    }
    if (showColorPicker.value) ColorPickerDialog(tmpColor, showColorPicker)
    if (showPlaceDialog.value && textSlide != null) {
        // These states are remembered inside the if, so they are dropped when the dialog closes
        // and pos starts again from tmpX and tmpY on the next opening.
        val editMode = remember { mutableStateOf(true) }
        val scale = remember { mutableStateOf(1f) }
        val offset = remember { mutableStateOf(Offset.Zero) }
        val containerSize = remember { mutableStateOf(IntSize.Zero) }
        val pos = remember { mutableStateOf(Offset(tmpX.value, tmpY.value)) }
        FullscreenDialog(onDismiss = { showPlaceDialog.value = false }) {
            TextPlaceDialogPptContent({ showPlaceDialog.value = false }, editMode, scale, offset, containerSize, textSlide.bmp,
                tmpText.value, tmpSize.value, pos, tmpColor.value) { x, y ->
                tmpX.value = x; tmpY.value = y
                showPlaceDialog.value = false
            }()
        }
    }
    FeatureGateDialogs(showLogin.value, showRegister.value, showQr.value,
        onLoginDismiss = { showLogin.value = false },
        onLoginMode = { showRegister.value = it },
        onLoginSuccess = { showLogin.value = false },
        onQrDismiss = { showQr.value = false })
}

/** 全部页上下拼接：宽取最宽，高为各页之和 */
fun mergeVertical(bmps: List<Bitmap>): Bitmap? = if (bmps.isEmpty()) null else stitchBitmaps(bmps, vertical = true, text = "", textY = 0f)

/**
 * 生成 .pptx：每个 PptSlide 一页，图片按比例居中铺满页面（页面 720pt 宽，高按第一页比例）；
 * 文字按颜色、字号（位图像素，乘以图片缩放比换成 pt）写成文本框：(textX, textY) 为基线起点，文字左对齐由此开始；
 * textPos 为 2（新背景未经加文字改过的居中文字）时字号即为 pt，水平居中于 textX。保存到应用目录并记入历史。
 */
fun writePptx(context: Context, slides: List<PptSlide>, name: String): File? = try {
    val dir = context.getExternalFilesDir(null) ?: context.filesDir
    val file = File(dir, "$name.pptx")
    XMLSlideShow().use { ppt ->
        val pw = 720.0
        // The page height follows the first slide's aspect: a 1080x1920 first page gives 720x1280.
        val ph = pw * slides.first().bmp.height / slides.first().bmp.width
        // The page size is truncated to whole points.
        ppt.pageSize = Dimension(pw.toInt(), ph.toInt())
        for (s in slides) {
            val slide = ppt.createSlide()
            // Each picture is scaled to fit inside the page; a 4000x3000 picture on a 720x405 page
            // gets fit 0.135, so it is 540x405 at left 90, top 0.
            val fit = minOf(pw / s.bmp.width, ph / s.bmp.height)
            val w = s.bmp.width * fit
            val h = s.bmp.height * fit
            val left = (pw - w) / 2
            val top = (ph - h) / 2
            // Each slide's bitmap is converted to bytes by PdfUtils.bitmapToBytes and added as
            // JPEG picture data.
            val picture = ppt.addPicture(PdfUtils.bitmapToBytes(s.bmp), PictureData.PictureType.JPEG)
            slide.createPicture(picture).anchor = Rectangle2D.Double(left, top, w, h)
            if (s.text.isNotBlank()) {
                val centre = s.textPos == 2
                // Example: 40 px text with fit 0.135 becomes 5.4 pt; centred background text keeps
                // its number as points.
                val size = if (centre) s.textSize.toDouble() else s.textSize * fit
                val box = slide.createTextBox()
                // Zero insets make the anchor the exact text position, with no padding.
                box.insets = org.apache.poi.sl.usermodel.Insets2D(0.0, 0.0, 0.0, 0.0)
                // The box top is the target height minus one font size, so the first line's
                // baseline lands near textY. For centred text the box is shifted left by half the
                // picture width, so its middle sits on textX.
                box.anchor = Rectangle2D.Double(left + s.textX * w - (if (centre) w / 2 else 0.0), top + s.textY * h - size, w, size * 1.5)
                box.clearText()  // createTextBox brings an empty paragraph that would push the text a line down
                val para = box.addNewTextParagraph()
                para.textAlign = if (centre) TextParagraph.TextAlign.CENTER else TextParagraph.TextAlign.LEFT
                para.addNewTextRun().apply {
                    setText(s.text)
                    fontSize = size
                    // The true flag reads the alpha from the top byte of the ARGB int.
                    setFontColor(java.awt.Color(s.textColor, true))
                }
            }
        }
        // The file is written inside use, so the slide show is closed after the write.
        file.outputStream().use { ppt.write(it) }
    }
    // The history entry is added only after the .pptx has been written.
    HistoryStore.add(context, HistoryStore.TYPE_PPT, file.name, file.absolutePath)
    file
} catch (e: Exception) {
    // Any Exception while building or writing the file returns null.
    null
}
