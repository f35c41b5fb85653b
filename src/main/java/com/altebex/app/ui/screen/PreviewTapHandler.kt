/*
 * Turns one tap on the preview into an edit, chosen by the active tool number held in Compose
 * state. PreviewTapHandler is called with the tap position. It reads its State fields through the
 * small getters below and maps the tap to normalised page coordinates with screenToNorm. Brush and
 * mosaic taps go through commitStrokeToPage, sticker taps set the selected sticker, and text taps
 * select, commit or create text entries through writeBack, commitAndExitInput and loadDraft. The
 * State fields are read at the moment of each tap, while cur and pages stay as they were when the
 * handler was built.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.IntSize

/** 预览区单击：画笔/马赛克落一笔，贴图工具选中贴图；文字工具点中→选中并回填，点空白→提交输入、新建文字或取消选中。 */
    internal fun getActiveTool(s: State<Int>) = s.value
    internal fun getMosaicKind(s: State<Int>) = s.value
    internal fun getDrawWidth(s: State<Float>) = s.value
    internal fun getMosaicWidth(s: State<Float>) = s.value
    internal fun getDrawColor(s: State<Int>) = s.value
    /**
     * Setters assign through MutableState, so any composable reading that state observes the new
     * value.
     */
    internal fun setCurrentStroke(s: MutableState<StrokeObj?>, v: StrokeObj?) {
        s.value = v
    }
    internal fun getTexts(s: State<List<TextObj>>) = s.value
    internal fun setActiveIdx(s: MutableState<Int?>, v: Int?) {
        s.value = v
    }
    internal fun setInputMode(s: MutableState<Boolean>, v: Boolean) {
        s.value = v
    }
    internal fun setEditText(s: MutableState<String>, v: String) {
        s.value = v
    }
    internal fun setEditColor(s: MutableState<Int>, v: Int) {
        s.value = v
    }
    internal fun setEditSize(s: MutableState<Int>, v: Int) {
        s.value = v
    }
    internal fun setEditX(s: MutableState<Float>, v: Float) {
        s.value = v
    }
    internal fun setEditY(s: MutableState<Float>, v: Float) {
        s.value = v
    }
    internal fun setEditOutline(s: MutableState<Boolean>, v: Boolean) {
        s.value = v
    }
    internal fun setEditFont(s: MutableState<Int>, v: Int) {
        s.value = v
    }
    internal fun setEditBubble(s: MutableState<Int>, v: Int) {
        s.value = v
    }
    internal fun setEditBubbleColor(s: MutableState<Int>, v: Int) {
        s.value = v
    }
    internal fun setEditBubbleW(s: MutableState<Float>, v: Float) {
        s.value = v
    }
    internal fun setEditBubbleH(s: MutableState<Float>, v: Float) {
        s.value = v
    }
    internal fun setEditBubbleAlpha(s: MutableState<Float>, v: Float) {
        s.value = v
    }
    internal fun setSelectedSticker(s: MutableState<Int?>, v: Int?) {
        s.value = v
    }
    internal fun isTransformMode(s: State<Boolean>) = s.value
    internal fun isInputMode(s: State<Boolean>) = s.value
    internal fun getCurActiveIdx(s: State<Int?>) = s.value
    /**
     * Implementing Function1<Offset, Unit> lets an instance be passed wherever a (Offset) -> Unit
     * tap callback is expected.
     */
    internal class PreviewTapHandler(
        private val curTransformMode: State<Boolean>,
        private val curActiveTool: State<Int>,
        private val curMosaicKind: State<Int>,
        private val curDrawWidth: State<Float>,
        private val curMosaicWidth: State<Float>,
        private val curDrawColor: State<Int>,
        private val currentStroke: MutableState<StrokeObj?>,
        private val cur: EditablePage,
        private val onUpdatePage: (Int, EditablePage) -> Unit,
        private val pages: List<EditablePage>,
        private val historyStack: MutableState<List<List<EditablePage>>>,
        private val historyIndex: MutableState<Int>,
        private val pageIndex: MutableState<Int>,
        private val selectedSticker: MutableState<Int?>,
        private val curTextsOf: State<List<TextObj>>,
        private val curInputMode: State<Boolean>,
        private val kb: SoftwareKeyboardController?,
        private val activeIdx: MutableState<Int?>,
        private val inputMode: MutableState<Boolean>,
        private val editText: MutableState<String>,
        private val editColor: MutableState<Int>,
        private val editSize: MutableState<Int>,
        private val editX: MutableState<Float>,
        private val editY: MutableState<Float>,
        private val editOutline: MutableState<Boolean>,
        private val editFont: MutableState<Int>,
        private val editBubble: MutableState<Int>,
        private val editBubbleColor: MutableState<Int>,
        private val editBubbleW: MutableState<Float>,
        private val editBubbleH: MutableState<Float>,
        private val editBubbleAlpha: MutableState<Float>,
        private val curPreviewBmp: State<Bitmap?>,
        private val curContainerSize: State<IntSize>,
        private val curScale: State<Float>,
        private val curOffset: State<Offset>,
        private val curPage: State<EditablePage>,
        private val curActiveIdx: State<Int?>,
    ) : Function1<Offset, Unit> {
        // The tool numbers handled are 1 and 4 for strokes, 2 for stickers, and 0 and 3 for text.
        // Any other tool number does nothing.
        override fun invoke(t: Offset) {
            if (isTransformMode(curTransformMode)) return // 变换模式中预览不响应点击
            // 画笔(1) / 马赛克(4) 工具：点一下落一笔短 stroke
            if (getActiveTool(curActiveTool) == 1 || getActiveTool(curActiveTool) == 4) {
                // The tap is mapped from container pixels to coordinates relative to the preview
                // bitmap, using the container size, scale and offset.
                val (xn, yn) = screenToNorm(curPreviewBmp, curContainerSize, curScale, curOffset, t.x, t.y)
                // Brush strokes always use kind 0, and mosaic uses the current mosaic kind. For
                // example, tool 4 with mosaic kind 2 and mosaic width 30f gives StrokeObj(2,
                // drawColor, 30f, …). The draw colour is passed for both tools.
                val kind = if (getActiveTool(curActiveTool) == 1) 0 else getMosaicKind(curMosaicKind)
                val w = if (getActiveTool(curActiveTool) == 1) getDrawWidth(curDrawWidth) else getMosaicWidth(curMosaicWidth)
                // The same point is listed twice, so a single tap becomes a zero-length, two-point
                // stroke. commitStrokeToPage is given this same MutableState, so the stroke is
                // stored before that call.
                setCurrentStroke(currentStroke, StrokeObj(kind, getDrawColor(curDrawColor), w, listOf(xn to yn, xn to yn)))
                commitStrokeToPage(cur, onUpdatePage, currentStroke, pages, historyStack, historyIndex, pageIndex)
                return
            }
            // 贴图工具(2)：点选贴图
            if (getActiveTool(curActiveTool) == 2) {
                val (xn, yn) = screenToNorm(curPreviewBmp, curContainerSize, curScale, curOffset, t.x, t.y)
                // Whatever hitStickerIndex returns, including null, replaces the current sticker
                // selection.
                setSelectedSticker(selectedSticker, hitStickerIndex(curPage.value, xn, yn))
                return
            }
            // 工具 0 / 3：文字点选；仅工具 3 点空白处新建文字
            if (getActiveTool(curActiveTool) != 0 && getActiveTool(curActiveTool) != 3) return
            // The hit is found before any commit, so it indexes the text list as it stood at the
            // moment of the tap.
            val hit = hitTextIndex(curPreviewBmp, curContainerSize, curScale, curOffset, curTextsOf, t.x, t.y)
            // In input mode, the text being edited is committed first, and then the selection is
            // chosen.
            if (isInputMode(curInputMode)) {
                commitAndExitInput(kb, activeIdx, inputMode, curTextsOf, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, onUpdatePage, curPage, pageIndex)
                // If a different text is hit, it becomes active and its fields are loaded into the
                // draft. If nothing is hit, the current index is kept. If the same text is hit, it
                // is reloaded. Example: with text 1 active, tapping text 2 activates 2, and
                // tapping empty space leaves 1 active.
                if (hit != null && hit != getCurActiveIdx(curActiveIdx)) { setActiveIdx(activeIdx, hit); loadDraft(curTextsOf, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, hit) }
                else { setActiveIdx(activeIdx, if (hit != null) hit else getCurActiveIdx(curActiveIdx)); if (hit != null) loadDraft(curTextsOf, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, hit) }
            } else if (hit != null) {
                // Outside input mode, a tap on a text selects it and fills the draft but does not
                // enter input mode.
                setActiveIdx(activeIdx, hit)
                loadDraft(curTextsOf, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, hit)
            } else if (getActiveTool(curActiveTool) == 3) {
                val (nx, ny) = screenToNorm(curPreviewBmp, curContainerSize, curScale, curOffset, t.x, t.y)
                // The new entry is appended, so its index equals the old list size. For example,
                // with 3 texts the new one gets index 3.
                val newIdx = getTexts(curTextsOf).size
                writeBack(onUpdatePage, curPage, pageIndex, getTexts(curTextsOf) + TextObj(text = "", color = 0xFF000000.toInt(), size = 10, x = nx, y = ny))
                setActiveIdx(activeIdx, newIdx)
                setInputMode(inputMode, true)
                setEditText(editText, ""); setEditColor(editColor, 0xFF000000.toInt()); setEditSize(editSize, 10)
                setEditX(editX, nx); setEditY(editY, ny); setEditOutline(editOutline, false); setEditFont(editFont, 0)
                // The draft bubble is reset to 0, with a white colour, zero width and height, and
                // alpha 1.
                setEditBubble(editBubble, 0); setEditBubbleColor(editBubbleColor, 0xFFFFFFFF.toInt()); setEditBubbleW(editBubbleW, 0f); setEditBubbleH(editBubbleH, 0f); setEditBubbleAlpha(editBubbleAlpha, 1f)
            } else {
                // This is reached only with tool 0, outside input mode, on empty space, and it
                // clears the selection.
                setActiveIdx(activeIdx, null)
            }
        }
    }
