/*
 * Creates every piece of editor state in remembered holders, picks the current page, renders a
 * fitted preview of it, and passes all of this to PreviewEditorDialogContent inside a
 * FullscreenDialog. The holders form groups: the active tool and the text draft (the edit*
 * fields), the crop box as page fractions, the undo history, zoom and pan, and gestures in
 * progress (stroke, drag, crop handle, resize). Pages are not stored here. Edits leave through
 * onUpdatePage, and the page shown is read from pages on each recomposition.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import android.graphics.Typeface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.IntSize

/**
 * 预览编辑器：在全屏对话框中逐页编辑（涂鸦、马赛克、贴纸、文字、裁剪、旋转）。
 * pages 是宿主的页面列表，onUpdatePage 写回一页；保存、分享、关闭交给宿主。
 */
@Composable
internal fun PreviewEditorDialog(
    pages: List<EditablePage>,
    startIndex: Int,
    onUpdatePage: (Int, EditablePage) -> Unit,
    onClose: () -> Unit,
    onSave: () -> Unit,
    onShare: () -> Unit
) {
    val ctx = LocalContext.current
    val kb = LocalSoftwareKeyboardController.current
    // Clamped into the range of pages. With an empty list, lastIndex is −1 and coerceIn throws, so
    // at least one page is needed.
    val pageIndex = remember { mutableStateOf(startIndex.coerceIn(0, pages.lastIndex)) }
    val activeTool = remember { mutableStateOf(0) }
    val activeIdx = remember { mutableStateOf<Int?>(null) }
    val inputMode = remember { mutableStateOf(false) }
    val editText = remember { mutableStateOf("") }
    val editColor = remember { mutableStateOf(android.graphics.Color.BLACK) }
    // Text size as a percentage of the page width, used by textPx: 10 means a tenth of the width.
    val editSize = remember { mutableStateOf(10) }
    // Draft position as fractions of the page; 0.5 is the centre.
    val editX = remember { mutableStateOf(0.5f) }
    val editY = remember { mutableStateOf(0.5f) }
    val editOutline = remember { mutableStateOf(false) }
    val editFont = remember { mutableStateOf(0) }
    val editBubble = remember { mutableStateOf(0) }
    val editBubbleColor = remember { mutableStateOf(android.graphics.Color.WHITE) }
    // Bubble size as fractions of the page. At 0, the text's own padded box sets the size, because
    // textBox can only enlarge a box with these values.
    val editBubbleW = remember { mutableStateOf(0f) }
    val editBubbleH = remember { mutableStateOf(0f) }
    val editBubbleAlpha = remember { mutableStateOf(1f) }
    val transformMode = remember { mutableStateOf(false) }
    val selectedSticker = remember { mutableStateOf<Int?>(null) }
    // Crop box edges as page fractions, starting 5% in from each side.
    val cropL = remember { mutableStateOf(0.05f) }
    val cropT = remember { mutableStateOf(0.05f) }
    val cropR = remember { mutableStateOf(0.95f) }
    val cropB = remember { mutableStateOf(0.95f) }
    val cropRatio = remember { mutableStateOf(0) }
    // Undo history. Each entry is a snapshot of the whole pages list, and historyIndex marks the
    // current entry; −1 means the history is empty.
    val historyStack = remember { mutableStateOf<List<List<EditablePage>>>(emptyList()) }
    val historyIndex = remember { mutableStateOf(-1) }
    val scale = remember { mutableStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    val containerSize = remember { mutableStateOf(IntSize.Zero) }
    val currentStroke = remember { mutableStateOf<StrokeObj?>(null) }
    val dragActive = remember { mutableStateOf(false) }
    val dragAnchor = remember { mutableStateOf<Offset?>(null) }
    val cropDragHandle = remember { mutableStateOf<Int?>(null) }
    val draggingCrop = remember { mutableStateOf(false) }
    val resizeHandle = remember { mutableStateOf<Int?>(null) }
    val resizeStart = remember { mutableStateOf<Offset?>(null) }
    val resizeBaseSize = remember { mutableStateOf(10) }
    val resizeBaseDist = remember { mutableStateOf(1f) }
    val drawColor = remember { mutableStateOf(android.graphics.Color.RED) }
    // Pen and mosaic widths are fractions of the page width: renderPage multiplies them by the
    // width, so 0.015 on a 1000-px page is a 15-px pen.
    val drawWidth = remember { mutableStateOf(0.015f) }
    val mosaicKind = remember { mutableStateOf(1) }
    val mosaicWidth = remember { mutableStateOf(0.06f) }
    val editFocus = remember { FocusRequester() }
    val serifTf = Typeface.SERIF
    val kaiTf = Typeface.SERIF  // no 楷 font ships with the app
    // Eight named swatches as ARGB ints.
    val presets = listOf("黑" to android.graphics.Color.BLACK, "白" to android.graphics.Color.WHITE, "红" to 0xFFE74C3C.toInt(),
        "橙" to 0xFFFF6B1A.toInt(), "黄" to 0xFFF1C40F.toInt(), "绿" to 0xFF00B894.toInt(), "蓝" to 0xFF0984E3.toInt(), "紫" to 0xFF6C5CE7.toInt())

    // Clamped again because the pages list can become shorter after pageIndex was set.
    val cur = pages[pageIndex.value.coerceIn(0, pages.lastIndex)]
    // The preview: the page fitted to the editor's area, with everything drawn in but the text
    // being edited, which the editor draws on its own
    val previewBmp: Bitmap = remember(cur, currentStroke.value, activeIdx.value, containerSize.value) {
        val cs = containerSize.value
        // Only scales down, since fit is capped at 1. Example: a 1080×1600 container and a
        // 3000×4000 page give fit = min(1, 0.36, 0.4) = 0.36 and a 1080×1440 preview. Before the
        // first layout the container size is zero, so the full page is used.
        val fit = if (cs.width > 0 && cs.height > 0) minOf(1f, cs.width.toFloat() / cur.bmp.width, cs.height.toFloat() / cur.bmp.height) else 1f
        val shown = if (fit < 1f) cur.copy(bmp = Bitmap.createScaledBitmap(cur.bmp, maxOf(1, (cur.bmp.width * fit).toInt()), maxOf(1, (cur.bmp.height * fit).toInt()), true)) else cur
        // The stroke in progress is drawn on top, and the text at activeIdx is left out.
        renderPage(shown, currentStroke.value, activeIdx.value)
    }
    // rememberUpdatedState gives handlers started earlier a holder that always returns the latest
    // page, texts and preview.
    val curPage = rememberUpdatedState(cur)
    val curTextsOf = rememberUpdatedState(cur.texts)
    val curPreviewBmp = rememberUpdatedState<Bitmap?>(previewBmp)
    // −1 means no crop handle is being dragged.
    val curCropDrag = remember { derivedStateOf { cropDragHandle.value ?: -1 } }

    FullscreenDialog(onDismiss = onClose) {
        // The arguments are positional, so they must stay in the order of
        // PreviewEditorDialogContent's parameters; several holders appear more than once. The
        // result is invoked at once.
        PreviewEditorDialogContent(
            curTextsOf, curPage, onUpdatePage, kb, onClose, pages, onSave, onShare, activeTool, activeIdx, inputMode, editText, editColor,
            editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, pageIndex,
            transformMode, selectedSticker, cur, cur.texts, cropL, cropT, cropR, cropB, historyStack, historyIndex, scale, offset,
            containerSize, previewBmp, serifTf, kaiTf, editFocus, curPreviewBmp, containerSize, scale, offset, transformMode, activeTool,
            mosaicKind, drawWidth, mosaicWidth, drawColor, currentStroke, inputMode, activeIdx, dragActive, dragAnchor, cropDragHandle,
            draggingCrop, resizeHandle, resizeStart, resizeBaseSize, resizeBaseDist, curCropDrag, cropRatio, ctx, presets, drawColor,
            drawWidth, mosaicKind, mosaicWidth
        )()
    }
}
