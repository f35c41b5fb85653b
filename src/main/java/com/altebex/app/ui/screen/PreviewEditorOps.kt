/*
 * Contains the editor's helper functions: thin state accessors, geometry between preview-bitmap
 * pixels, screen points and page fractions, page edits, and rendering. Positions of texts,
 * stickers and stroke points are page fractions, and sizes are fractions or percentages of the
 * page width, so crop, rotate and mirror can remap them along with the bitmap. The stroke, crop,
 * rotate, mirror and sticker edits first record the pages list with pushHistory and then pass a
 * new page to onUpdatePage; the text-draft writes do not touch history. renderPage draws strokes,
 * stickers and texts onto a copy of the bitmap, and draws each text through renderSingleTextObj.
 */
package com.altebex.app.ui.screen

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.IntSize
import kotlin.math.max

// ── 预览编辑器：状态读写 ──────────────────────────────────────────────

internal fun activeTool(s: State<Int>) = s.value
internal fun mosaicKind(s: State<Int>) = s.value
internal fun drawWidth(s: State<Float>) = s.value
internal fun mosaicWidth(s: State<Float>) = s.value
internal fun drawColor(s: State<Int>) = s.value
internal fun transformMode(s: State<Boolean>) = s.value
internal fun inputMode(s: State<Boolean>) = s.value
internal fun activeIdx(s: State<Int?>) = s.value
/**
 * A null list of texts is read as an empty list.
 */
internal fun textsOf(s: State<List<TextObj>?>) = s.value.orEmpty()
internal fun previewBitmap(s: State<Bitmap?>) = s.value
internal fun cropLOf(s: State<Float>) = s.value
internal fun cropTOf(s: State<Float>) = s.value
internal fun cropROf(s: State<Float>) = s.value
internal fun cropBOf(s: State<Float>) = s.value
internal fun pageOf(s: State<EditablePage?>) = s.value
internal fun currentStroke(s: State<StrokeObj?>) = s.value
internal fun editTextValue(s: State<String>) = s.value
internal fun inputModeValue(s: State<Boolean>) = s.value
/**
 * Each setter assigns the value as given, with no clamping.
 */
internal fun setDragActive(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setDragAnchor(s: MutableState<Offset?>, v: Offset?) { s.value = v }
internal fun setCropDragHandle(s: MutableState<Int?>, v: Int?) { s.value = v }
internal fun setDraggingCrop(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setResizeHandle(s: MutableState<Int?>, v: Int?) { s.value = v }
internal fun setResizeStart(s: MutableState<Offset?>, v: Offset?) { s.value = v }
internal fun setResizeBaseSize(s: MutableState<Int>, v: Int) { s.value = v }
internal fun setResizeBaseDist(s: MutableState<Float>, v: Float) { s.value = v }
internal fun setActiveTool(s: MutableState<Int>, v: Int) { s.value = v }
internal fun setTransformMode(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setCropRatio(s: MutableState<Int>, v: Int) { s.value = v }
internal fun setMosaicKind(s: MutableState<Int>, v: Int) { s.value = v }
internal fun setMosaicWidth(s: MutableState<Float>, v: Float) { s.value = v }

// ── 几何：预览图像素 ↔ 屏幕 ↔ 归一化 ────────────────────────────────────
// The preview bitmap is drawn at `scale` screen px per bitmap px, centred in the container and
// then panned by `offset`.

internal fun bmpToScreen(bmp: State<Bitmap?>, cs: State<IntSize>, sc: State<Float>, off: State<Offset>, px: Float, py: Float): Offset {
    // Without a preview bitmap, the point is returned unchanged.
    val b = bmp.value ?: return Offset(px, py)
    val s = sc.value
    // Example: a 1000×800 container, a 500×400 bitmap, scale 1.5 and no pan give a 750×600 picture
    // whose origin is at (125, 100), so bitmap pixel (100, 50) appears at (275, 175).
    return Offset((cs.value.width - b.width * s) / 2f + off.value.x + px * s, (cs.value.height - b.height * s) / 2f + off.value.y + py * s)
}

/** A screen point as fractions of the preview bitmap's width and height */
internal fun screenToNorm(bmp: State<Bitmap?>, cs: State<IntSize>, sc: State<Float>, off: State<Offset>, sx: Float, sy: Float): Pair<Float, Float> {
    // Without a bitmap, the result is the centre (0.5, 0.5).
    val b = bmp.value ?: return 0.5f to 0.5f
    val o = bmpToScreen(bmp, cs, sc, off, 0f, 0f)
    // The inverse of bmpToScreen, measured from the picture's origin: (275, 175) in the example
    // above gives (150/750, 75/600) = (0.2, 0.125). Points off the picture give values below 0 or
    // above 1.
    return (sx - o.x) / (b.width * sc.value) to (sy - o.y) / (b.height * sc.value)
}

/** Text size in px on a bitmap of width bmpW: size is a percentage of the width, so larger sizes are larger */
internal fun textPx(t: TextObj, bmpW: Int) = max(1f, bmpW * t.size / 100f)

/**
 * Size comes from textPx, so size 10 on a 1000-px-wide bitmap gives 100-px text, never less than 1
 * px.
 */
private fun textPaint(t: TextObj, bmpW: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    textSize = textPx(t, bmpW)
    color = t.color
    // Font code 3 is monospace, and codes other than 1, 2 and 3 use the bold default face.
    typeface = when (t.font) {
        1, 2 -> Typeface.SERIF  // no 楷 font ships with the app, so 楷 falls back to the serif face
        3 -> Typeface.MONOSPACE
        else -> Typeface.DEFAULT_BOLD
    }
}

/** The rendered size of a text object: its lines, or its bubble when it has one */
private fun textBox(t: TextObj, bmpW: Int, bmpH: Int, paint: Paint): Pair<Float, Float> {
    // Empty text is measured as a single space, so the box never has zero width.
    val lines = t.text.ifEmpty { " " }.split('\n')
    // Padding on every side is 30% of the text size.
    val pad = paint.textSize * 0.3f
    val w = lines.maxOf { paint.measureText(it) } + 2 * pad
    val h = lines.size * paint.fontSpacing + 2 * pad
    // Without a bubble, the padded text box is returned. With one, bubbleW and bubbleH (fractions
    // of the bitmap) can only enlarge it: a 200×60 text on a 1000×800 bitmap with bubbleW 0.3 and
    // bubbleH 0.05 gives 300×60.
    if (t.bubbleType == 0) return w to h
    return max(w, t.bubbleW * bmpW) to max(h, t.bubbleH * bmpH)
}

/** The bitmap-pixel rectangle a text object covers on the preview, centred on its (x, y) */
internal fun textRectOf(bmp: State<Bitmap?>, t: TextObj, bmpW: Int): Rect? {
    // Without a preview bitmap there is no rectangle. The text size and bubble width use the bmpW
    // passed in, and the bubble height uses the preview's height.
    val b = bmp.value ?: return null
    val (w, h) = textBox(t, bmpW, b.height, textPaint(t, bmpW))
    val cx = t.x * b.width
    val cy = t.y * b.height
    // The fractional centre is turned into preview pixels, and the edges are truncated to ints.
    return Rect((cx - w / 2).toInt(), (cy - h / 2).toInt(), (cx + w / 2).toInt(), (cy + h / 2).toInt())
}

/** The topmost text object under a screen point */
internal fun hitTextIndex(bmp: State<Bitmap?>, cs: State<IntSize>, sc: State<Float>, off: State<Offset>, texts: State<List<TextObj>?>, sx: Float, sy: Float): Int? {
    val b = bmp.value ?: return null
    // The screen point is turned into preview pixels. Texts are then tested from last to first, so
    // the one drawn on top, since renderPage draws in list order, wins; the result is null when no
    // text contains the point.
    val (nx, ny) = screenToNorm(bmp, cs, sc, off, sx, sy)
    val px = (nx * b.width).toInt()
    val py = (ny * b.height).toInt()
    return textsOf(texts).indices.lastOrNull { i -> textRectOf(bmp, textsOf(texts)[i], b.width)?.contains(px, py) == true }
}

/** The topmost sticker under a normalised point; a sticker's size is a fraction of the page width */
internal fun hitStickerIndex(p: EditablePage?, nx: Float, ny: Float): Int? {
    val page = p ?: return null
    // size is a fraction of the width but ny is a fraction of the height, so the vertical
    // half-extent is scaled by width/height. Example: on a 1000×2000 page, size 0.2 gives a
    // half-width of 0.1 and a half-height of 0.05, both 100 px. Stickers are searched from last to
    // first, so the top one wins.
    val aspect = page.bmp.width.toFloat() / page.bmp.height
    return page.stickers.indices.lastOrNull { i ->
        val s = page.stickers[i]
        Math.abs(nx - s.x) <= s.size / 2 && Math.abs(ny - s.y) <= s.size / 2 * aspect
    }
}

/**
 * Width over height of the page picture, in pixels.
 */
internal fun cropContentAspect(p: EditablePage) = p.bmp.width.toFloat() / p.bmp.height

/** Ratio codes of the crop chips: 0 free, then 1:1, 3:4, 4:3, 9:16, 16:9 */
internal fun ratioTargetAspect(r: Int) = when (r) { 1 -> 1f; 2 -> 0.75f; 3 -> 4f / 3f; 4 -> 9f / 16f; 5 -> 16f / 9f; else -> 0f }

/** The largest centred crop box of the chosen ratio, within 0.9 of the page */
internal fun applyCropRatio(cur: EditablePage, cropR: MutableState<Float>, cropL: MutableState<Float>, cropB: MutableState<Float>, cropT: MutableState<Float>, cropRatio: MutableState<Int>) {
    // Sizes are page fractions, so a pixel ratio a requires w·W / (h·H) = a, that is w = h·a/cAr.
    // Example: a 3000×4000 page (cAr 0.75) with 1:1 has cAr < a, so w = 0.9 and h = 0.9·0.75 =
    // 0.675, which is 2700×2700 px. A free ratio gives 0.9 × 0.9.
    val cAr = cropContentAspect(cur)
    val a = ratioTargetAspect(cropRatio.value)
    val w: Float
    val h: Float
    if (a <= 0f) { w = 0.9f; h = 0.9f } else if (cAr >= a) { h = 0.9f; w = (h * a / cAr).coerceAtMost(0.9f) } else { w = 0.9f; h = (w * cAr / a).coerceAtMost(0.9f) }
    // Centres the box with edges at (1 ± size) / 2: a size of 0.9 gives 0.05 and 0.95.
    cropL.value = (1f - w) / 2f; cropR.value = (1f + w) / 2f
    cropT.value = (1f - h) / 2f; cropB.value = (1f + h) / 2f
}

// ── 页面操作：每次改动先记入撤销历史，再交给 onUpdatePage ─────────────────────

private fun pushHistory(pages: List<EditablePage>, historyStack: MutableState<List<List<EditablePage>>>, historyIndex: MutableState<Int>) {
    // Drops any redo entries after historyIndex, then appends a copy of pages. The caller pushes
    // before it edits, so the snapshot holds the state to return to.
    historyStack.value = historyStack.value.take(historyIndex.value + 1) + listOf(pages.toList())
    historyIndex.value = historyStack.value.lastIndex
}

/**
 * Replaces one text by index; an index out of range throws.
 */
internal fun EditablePage.updateTextAt(i: Int, t: TextObj): EditablePage = copy(texts = texts.toMutableList().also { it[i] = t })

internal fun writeBack(onUpdatePage: (Int, EditablePage) -> Unit, curPage: State<EditablePage?>, pageIndex: MutableState<Int>, texts: List<TextObj>) {
    // Nothing is written when there is no current page. Otherwise the page gets the given texts
    // and keeps everything else.
    curPage.value?.let { onUpdatePage(pageIndex.value, it.copy(texts = texts)) }
}

/**
 * Makes the same call as writeBack.
 */
internal fun writeBackPage(onUpdatePage: (Int, EditablePage) -> Unit, curPage: State<EditablePage?>, pageIndex: MutableState<Int>, texts: List<TextObj>) =
    writeBack(onUpdatePage, curPage, pageIndex, texts)

/** Copies text idx into the draft fields */
internal fun loadDraft(
    curTextsOf: State<List<TextObj>?>, editText: MutableState<String>, editColor: MutableState<Int>, editSize: MutableState<Int>,
    editX: MutableState<Float>, editY: MutableState<Float>, editOutline: MutableState<Boolean>, editFont: MutableState<Int>,
    editBubble: MutableState<Int>, editBubbleColor: MutableState<Int>, editBubbleW: MutableState<Float>, editBubbleH: MutableState<Float>,
    editBubbleAlpha: MutableState<Float>, idx: Int
) {
    // An index with no text leaves the draft unchanged.
    val t = textsOf(curTextsOf).getOrNull(idx) ?: return
    editText.value = t.text; editColor.value = t.color; editSize.value = t.size; editX.value = t.x; editY.value = t.y
    editOutline.value = t.outline; editFont.value = t.font; editBubble.value = t.bubbleType; editBubbleColor.value = t.bubbleColor
    editBubbleW.value = t.bubbleW; editBubbleH.value = t.bubbleH; editBubbleAlpha.value = t.bubbleAlpha
}

/** Writes the draft into the active text (a blank draft removes it), leaves input mode and hides the keyboard */
internal fun commitAndExitInput(
    kb: SoftwareKeyboardController?, activeIdx: MutableState<Int?>, inputMode: MutableState<Boolean>, curTextsOf: State<List<TextObj>?>,
    editText: MutableState<String>, editColor: MutableState<Int>, editSize: MutableState<Int>, editX: MutableState<Float>,
    editY: MutableState<Float>, editOutline: MutableState<Boolean>, editFont: MutableState<Int>, editBubble: MutableState<Int>,
    editBubbleColor: MutableState<Int>, editBubbleW: MutableState<Float>, editBubbleH: MutableState<Float>, editBubbleAlpha: MutableState<Float>,
    onUpdatePage: (Int, EditablePage) -> Unit, curPage: State<EditablePage?>, pageIndex: MutableState<Int>
) {
    val idx = activeIdx.value
    val texts = textsOf(curTextsOf)
    // A commit happens only in input mode with an active index still within the texts. Input mode
    // and the keyboard are cleared in every case.
    if (inputMode.value && idx != null && idx in texts.indices) {
        val draft = TextObj(editText.value, editColor.value, editSize.value, editX.value, editY.value, editOutline.value, editFont.value,
            editBubble.value, editBubbleColor.value, editBubbleW.value, editBubbleH.value, editBubbleAlpha.value)
        // A blank draft deletes the text. activeIdx is cleared because the index no longer refers
        // to that text.
        if (draft.text.isBlank()) {
            writeBack(onUpdatePage, curPage, pageIndex, texts.filterIndexed { i, _ -> i != idx })
            activeIdx.value = null
        } else writeBack(onUpdatePage, curPage, pageIndex, texts.toMutableList().also { it[idx] = draft })
    }
    inputMode.value = false
    kb?.hide()
}

/** Loads a changed text into the draft and writes it into the active text at once */
internal fun patchActive(
    activeIdx: MutableState<Int?>, curTextsOf: State<List<TextObj>?>, onUpdatePage: (Int, EditablePage) -> Unit, curPage: State<EditablePage?>,
    pageIndex: MutableState<Int>, editText: MutableState<String>, editColor: MutableState<Int>, editSize: MutableState<Int>,
    editX: MutableState<Float>, editY: MutableState<Float>, editOutline: MutableState<Boolean>, editFont: MutableState<Int>,
    editBubble: MutableState<Int>, editBubbleColor: MutableState<Int>, editBubbleW: MutableState<Float>, editBubbleH: MutableState<Float>,
    editBubbleAlpha: MutableState<Float>, patched: TextObj
) {
    // When there is no active text, or its index is out of range, nothing is written and the draft
    // stays as it is.
    val idx = activeIdx.value ?: return
    val texts = textsOf(curTextsOf)
    if (idx !in texts.indices) return
    writeBack(onUpdatePage, curPage, pageIndex, texts.toMutableList().also { it[idx] = patched })
    // Every draft field except editX and editY is taken from patched.
    editText.value = patched.text; editColor.value = patched.color; editSize.value = patched.size; editOutline.value = patched.outline
    editFont.value = patched.font; editBubble.value = patched.bubbleType; editBubbleColor.value = patched.bubbleColor
    editBubbleW.value = patched.bubbleW; editBubbleH.value = patched.bubbleH; editBubbleAlpha.value = patched.bubbleAlpha
}

/** Adds the stroke being drawn to the page */
internal fun commitStrokeToPage(
    cur: EditablePage, onUpdatePage: (Int, EditablePage) -> Unit, currentStroke: MutableState<StrokeObj?>, pages: List<EditablePage>,
    historyStack: MutableState<List<List<EditablePage>>>, historyIndex: MutableState<Int>, pageIndex: MutableState<Int>
) {
    // Nothing is committed when no stroke is in progress.
    val stroke = currentStroke.value ?: return
    // pages is the editor's live list, so the page is taken from it rather than from cur, which a
    // gesture handler keeps from when the gesture began
    val page = pages.getOrNull(pageIndex.value) ?: cur
    // History is pushed before the page is replaced. The stroke is cleared last, so the preview
    // stops drawing it as the extra stroke.
    pushHistory(pages, historyStack, historyIndex)
    onUpdatePage(pageIndex.value, page.copy(strokes = page.strokes + stroke))
    currentStroke.value = null
}

/** Crops the page to the crop box; texts, stickers and strokes keep their place on the picture */
internal fun applyCrop(
    page: EditablePage, texts: List<TextObj>, cropL: MutableState<Float>, cropT: MutableState<Float>, cropR: MutableState<Float>, cropB: MutableState<Float>,
    pages: List<EditablePage>, historyStack: MutableState<List<List<EditablePage>>>, historyIndex: MutableState<Int>,
    onUpdatePage: (Int, EditablePage) -> Unit, pageIndex: MutableState<Int>, transformMode: MutableState<Boolean>,
    scale: MutableState<Float>, offset: MutableState<Offset>
) {
    // The edges are clamped so that r ≥ l and b ≥ t, then turned into a pixel rectangle that is at
    // least 1×1 and lies inside the bitmap. Example: a 1000×800 page with box 0.1..0.6 ×
    // 0.25..0.75 gives x 100, y 200, w 500, h 400.
    val l = cropL.value.coerceIn(0f, 1f); val t = cropT.value.coerceIn(0f, 1f)
    val r = cropR.value.coerceIn(l, 1f); val b = cropB.value.coerceIn(t, 1f)
    val x = Math.round(l * page.bmp.width).coerceIn(0, page.bmp.width - 1)
    val y = Math.round(t * page.bmp.height).coerceIn(0, page.bmp.height - 1)
    val w = Math.round((r - l) * page.bmp.width).coerceIn(1, page.bmp.width - x)
    val h = Math.round((b - t) * page.bmp.height).coerceIn(1, page.bmp.height - y)
    // Maps old fractions into the new box: x 0.35 becomes (0.35 − 0.1) / 0.5 = 0.5. The 0.0001
    // floor avoids division by zero when the box has collapsed.
    val fx = { v: Float -> (v - l) / (r - l).coerceAtLeast(0.0001f) }
    val fy = { v: Float -> (v - t) / (b - t).coerceAtLeast(0.0001f) }
    pushHistory(pages, historyStack, historyIndex)
    // Width-relative sizes are multiplied by old width / new width (×2 in the example), so objects
    // keep their pixel size on the narrower page. Text size stays within 1..400.
    onUpdatePage(pageIndex.value, page.copy(
        bmp = Bitmap.createBitmap(page.bmp, x, y, w, h),
        texts = texts.map { it.copy(x = fx(it.x), y = fy(it.y), size = (it.size * page.bmp.width / w.toFloat()).toInt().coerceIn(1, 400)) },
        stickers = page.stickers.map { it.copy(x = fx(it.x), y = fy(it.y), size = it.size * page.bmp.width / w) },
        strokes = page.strokes.map { s -> s.copy(pts = s.pts.map { (px, py) -> fx(px) to fy(py) }, width = s.width * page.bmp.width / w) }
    ))
    // Transform mode ends and zoom and pan reset, because the new bitmap has a different size.
    transformMode.value = false
    scale.value = 1f
    offset.value = Offset.Zero
}

/** Turns or mirrors the page's picture and carries every object's position along */
private fun transformPage(p: EditablePage, texts: List<TextObj>, degrees: Int, mirror: Boolean): EditablePage {
    // Mirror flips the picture horizontally; otherwise the picture is rotated by degrees, and
    // createBitmap with this matrix sizes the result to the rotated bounds.
    val m = Matrix().apply { if (mirror) preScale(-1f, 1f) else postRotate(degrees.toFloat()) }
    // Fraction maps: 90° clockwise sends (x, y) to (1 − y, x), so the top-left corner (0, 0) moves
    // to the top-right (1, 0); 270° sends it to (y, 1 − x); the remaining case maps as a half
    // turn.
    val map: (Float, Float) -> Pair<Float, Float> = when {
        mirror -> { x, y -> (1 - x) to y }
        (degrees % 360 + 360) % 360 == 90 -> { x, y -> (1 - y) to x }
        (degrees % 360 + 360) % 360 == 270 -> { x, y -> y to (1 - x) }
        else -> { x, y -> (1 - x) to (1 - y) }
    }
    // After a quarter turn the new width is the old height, so width-relative sizes are multiplied
    // by old width / old height to keep their pixel size: a 3000×4000 page gives 0.75.
    val sizeK = if (!mirror && degrees % 180 != 0) p.bmp.width.toFloat() / p.bmp.height else 1f
    return p.copy(
        bmp = Bitmap.createBitmap(p.bmp, 0, 0, p.bmp.width, p.bmp.height, m, true),
        texts = texts.map { t -> map(t.x, t.y).let { (x, y) -> t.copy(x = x, y = y, size = (t.size * sizeK).toInt().coerceIn(1, 400)) } },
        stickers = p.stickers.map { s -> map(s.x, s.y).let { (x, y) -> s.copy(x = x, y = y, size = s.size * sizeK) } },
        strokes = p.strokes.map { s -> s.copy(pts = s.pts.map { (x, y) -> map(x, y) }, width = s.width * sizeK) }
    )
}

internal fun rotatePageBy(
    pageIdx: Int, cur: EditablePage, texts: List<TextObj>, degrees: Int, onUpdatePage: (Int, EditablePage) -> Unit,
    pages: List<EditablePage>, historyStack: MutableState<List<List<EditablePage>>>, historyIndex: MutableState<Int>
) {
    // History is pushed before the turned page is passed to onUpdatePage at pageIdx.
    pushHistory(pages, historyStack, historyIndex)
    onUpdatePage(pageIdx, transformPage(cur, texts, degrees, mirror = false))
}

internal fun rotatePage(
    cur: EditablePage, texts: List<TextObj>, pages: List<EditablePage>, historyStack: MutableState<List<List<EditablePage>>>,
    historyIndex: MutableState<Int>, onUpdatePage: (Int, EditablePage) -> Unit, pageIndex: MutableState<Int>,
    scale: MutableState<Float>, offset: MutableState<Offset>
) {
    // Always a quarter turn clockwise. Zoom and pan reset for the reshaped picture.
    rotatePageBy(pageIndex.value, cur, texts, 90, onUpdatePage, pages, historyStack, historyIndex)
    scale.value = 1f; offset.value = Offset.Zero
}

internal fun mirrorPage(
    cur: EditablePage, texts: List<TextObj>, pages: List<EditablePage>, historyStack: MutableState<List<List<EditablePage>>>,
    historyIndex: MutableState<Int>, onUpdatePage: (Int, EditablePage) -> Unit, pageIndex: MutableState<Int>,
    scale: MutableState<Float>, offset: MutableState<Offset>
) {
    // History is pushed before the mirrored page goes out, and zoom and pan reset.
    pushHistory(pages, historyStack, historyIndex)
    onUpdatePage(pageIndex.value, transformPage(cur, texts, 0, mirror = true))
    scale.value = 1f; offset.value = Offset.Zero
}

/** Puts an emoji sticker in the middle of the page and selects it */
internal fun applyStickerToPage(
    pageIdx: Int, emoji: String, cur: EditablePage, onUpdatePage: (Int, EditablePage) -> Unit, pages: List<EditablePage>,
    historyStack: MutableState<List<List<EditablePage>>>, historyIndex: MutableState<Int>, selectedSticker: MutableState<Int?>,
    activeIdx: MutableState<Int?>, inputMode: MutableState<Boolean>
) {
    // The new sticker's index equals the sticker count read from cur before the update, so
    // selectedSticker points at the new sticker. Text selection and input mode are cleared so that
    // only the sticker is active.
    pushHistory(pages, historyStack, historyIndex)
    onUpdatePage(pageIdx, cur.copy(stickers = cur.stickers + StickerObj(emoji)))
    selectedSticker.value = cur.stickers.size
    activeIdx.value = null
    inputMode.value = false
}

/**
 * Calls applyStickerToPage with the current page index.
 */
internal fun addSticker(
    cur: EditablePage, onUpdatePage: (Int, EditablePage) -> Unit, pages: List<EditablePage>, historyStack: MutableState<List<List<EditablePage>>>,
    historyIndex: MutableState<Int>, pageIndex: MutableState<Int>, selectedSticker: MutableState<Int?>, activeIdx: MutableState<Int?>,
    inputMode: MutableState<Boolean>, emoji: String
) = applyStickerToPage(pageIndex.value, emoji, cur, onUpdatePage, pages, historyStack, historyIndex, selectedSticker, activeIdx, inputMode)

// ── 渲染 ─────────────────────────────────────────────────────────────

internal fun isLightColor(argb: Int): Boolean =
    (android.graphics.Color.red(argb) * 299 + android.graphics.Color.green(argb) * 587 + android.graphics.Color.blue(argb) * 114) / 1000 > 150

/** One text object drawn on its own: bubble (1 rect, 2 heart, 3 circle, 5 capsule), outline, lines */
internal fun renderSingleTextObj(t: TextObj, bmpW: Int, bmpH: Int, assets: AssetManager?): Bitmap? {
    // Blank text draws nothing and returns null, which renderPage skips.
    if (t.text.isBlank()) return null
    val paint = textPaint(t, bmpW)
    val (w, h) = textBox(t, bmpW, bmpH, paint)
    // The bitmap has the size of the text box and is at least 1×1.
    val out = Bitmap.createBitmap(max(1, w.toInt()), max(1, h.toInt()), Bitmap.Config.ARGB_8888)
    val c = Canvas(out)
    if (t.bubbleType != 0) {
        // bubbleAlpha, from 0 to 1, is turned into 0..255 and set after the colour, so it replaces
        // the colour's own alpha.
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = t.bubbleColor; alpha = (t.bubbleAlpha * 255).toInt().coerceIn(0, 255) }
        val r = RectF(0f, 0f, w, h)
        // Bubble codes other than 2, 3 and 5 are drawn as a rectangle with corners rounded to 15%
        // of the height; the capsule's corner radius is half the height.
        when (t.bubbleType) {
            3 -> c.drawOval(r, fill)
            5 -> c.drawRoundRect(r, h / 2, h / 2, fill)
            // The heart is two cubic curves that start and end at the bottom centre and meet at
            // the top dip (w/2, 0.25h).
            2 -> c.drawPath(Path().apply {
                moveTo(w / 2, h); cubicTo(-w * 0.2f, h * 0.45f, w * 0.15f, -h * 0.2f, w / 2, h * 0.25f)
                cubicTo(w * 0.85f, -h * 0.2f, w * 1.2f, h * 0.45f, w / 2, h); close()
            }, fill)
            else -> c.drawRoundRect(r, h * 0.15f, h * 0.15f, fill)
        }
    }
    val lines = t.text.split('\n')
    // First baseline: the block of lines is centred vertically, and subtracting the negative
    // ascent moves from the top of a line down to its baseline.
    var y = (h - lines.size * paint.fontSpacing) / 2 - paint.ascent()
    for (line in lines) {
        // Each line is centred horizontally within the box.
        val x = (w - paint.measureText(line)) / 2
        // The outline is drawn first as a stroke 1/8 of the text size, and the fill goes on top of
        // it. The outline is black when the text colour's weighted brightness (299/587/114) is
        // above 150 out of 255, and white otherwise.
        if (t.outline) c.drawText(line, x, y, Paint(paint).apply {
            style = Paint.Style.STROKE; strokeWidth = paint.textSize / 8; color = if (isLightColor(t.color)) android.graphics.Color.BLACK else android.graphics.Color.WHITE
        })
        c.drawText(line, x, y, paint)
        y += paint.fontSpacing
    }
    return out
}

/**
 * The page as shown and saved: the picture with its strokes (pen, mosaic, blur), stickers and
 * texts drawn in; the text at skipText (the one being edited) is left out.
 */
internal fun renderPage(p: EditablePage, extraStroke: StrokeObj? = null, skipText: Int? = null): Bitmap {
    // Drawing happens on a mutable ARGB_8888 copy; p.bmp itself is not drawn on.
    val out = p.bmp.copy(Bitmap.Config.ARGB_8888, true)
    val c = Canvas(out)
    val w = out.width.toFloat(); val h = out.height.toFloat()
    // Strokes are drawn in order, with the extra stroke in progress last.
    for (s in p.strokes + listOfNotNull(extraStroke)) {
        // Width is a fraction of the page width and is at least 1 px.
        val sw = max(1f, s.width * w)
        if (s.kind == 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = s.color; style = Paint.Style.STROKE; strokeWidth = sw; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
            // Points are page fractions scaled to pixels. A stroke with one point gets a 0.1-px
            // segment, so the round cap draws a dot.
            c.drawPath(Path().apply { s.pts.forEachIndexed { i, (x, y) -> if (i == 0) moveTo(x * w, y * h) else lineTo(x * w, y * h) }; if (s.pts.size == 1) lineTo(s.pts[0].first * w + 0.1f, s.pts[0].second * h) }, paint)
        } else {
            // Mosaic (1) makes coarse blocks, blur (2) a soft smear: a shrunken copy drawn back along the stroke
            val k = if (s.kind == 1) max(2, (sw / 2).toInt()) else max(2, (sw / 6).toInt())
            // k is the shrink factor: a 40-px stroke gives k = 20 for mosaic and k = 6 for blur.
            // Mosaic scales without filtering, so the enlarged copy shows hard blocks; blur scales
            // with filtering. The small copy is made from p.bmp, so strokes already drawn on out
            // do not appear in it.
            val small = Bitmap.createScaledBitmap(p.bmp, max(1, out.width / k), max(1, out.height / k), s.kind != 1)
            val coarse = Bitmap.createScaledBitmap(small, out.width, out.height, s.kind != 1)
            // The clip is a chain of circles with the stroke's radius, placed at each point and
            // every third of the width between points, so the coarse copy shows only along the
            // stroke. restore removes the clip.
            c.save()
            c.clipPath(Path().apply { s.pts.forEach { (x, y) -> addCircle(x * w, y * h, sw / 2, Path.Direction.CW) }
                s.pts.zipWithNext().forEach { (a, b) -> val n = (Math.hypot(((b.first - a.first) * w).toDouble(), ((b.second - a.second) * h).toDouble()) / (sw / 3)).toInt()
                    for (i in 1..n) addCircle((a.first + (b.first - a.first) * i / n) * w, (a.second + (b.second - a.second) * i / n) * h, sw / 2, Path.Direction.CW) } })
            c.drawBitmap(coarse, 0f, 0f, null)
            c.restore()
        }
    }
    // Sticker size, a fraction of the width, is used as the text size. The baseline is shifted by
    // half of ascent + descent, so the glyph is centred on (x, y) in both directions.
    val emojiPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    for (s in p.stickers) {
        emojiPaint.textSize = s.size * w
        c.drawText(s.emoji, s.x * w, s.y * h - (emojiPaint.ascent() + emojiPaint.descent()) / 2, emojiPaint)
    }
    // Texts are drawn in list order, so later texts cover earlier ones, which matches the
    // last-first search in hitTextIndex. Each text's bitmap is centred on its fractional position.
    p.texts.forEachIndexed { i, t ->
        if (i == skipText) return@forEachIndexed
        val r = renderSingleTextObj(t, out.width, out.height, null) ?: return@forEachIndexed
        c.drawBitmap(r, t.x * w - r.width / 2f, t.y * h - r.height / 2f, null)
    }
    return out
}
