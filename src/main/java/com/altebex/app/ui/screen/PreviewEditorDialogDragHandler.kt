/*
 * Routes each drag event of the page preview to one of five actions, checked in a fixed order:
 * extending a stroke in progress, moving the selected sticker, dragging a crop corner, resizing or
 * moving the active text, or panning the view. The constructor receives Compose state holders, so
 * each event reads the latest values; no copy is captured when the handler is built. Page edits go
 * out through onUpdatePage or writeBack, while crop bounds, pan offset and edit fields are written
 * straight into the shared mutable states. Every branch returns early, so at most one action runs
 * per event.
 */
package com.altebex.app.ui.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

class PreviewEditorDialogDragHandler(
    private val onUpdatePage: (Int, EditablePage) -> Unit,
    private val currentStroke: androidx.compose.runtime.MutableState<StrokeObj?>,
    private val curPreviewBmp: androidx.compose.runtime.State<android.graphics.Bitmap?>,
    private val curContainerSize: androidx.compose.runtime.State<IntSize>,
    private val curScale: androidx.compose.runtime.State<Float>,
    private val curOffset: androidx.compose.runtime.State<Offset>,
    private val curActiveTool: androidx.compose.runtime.State<Int>,
    private val dragActive: androidx.compose.runtime.MutableState<Boolean>,
    private val curPage: androidx.compose.runtime.State<EditablePage?>,
    private val selectedSticker: androidx.compose.runtime.MutableState<Int?>,
    private val dragAnchor: androidx.compose.runtime.MutableState<Offset?>,
    private val pageIndex: androidx.compose.runtime.MutableState<Int>,
    private val curTransformMode: androidx.compose.runtime.State<Boolean>,
    private val curCropDrag: androidx.compose.runtime.State<Int?>,
    private val cropR: androidx.compose.runtime.MutableState<Float>,
    private val cropL: androidx.compose.runtime.MutableState<Float>,
    private val cropB: androidx.compose.runtime.MutableState<Float>,
    private val cropT: androidx.compose.runtime.MutableState<Float>,
    private val cropRatio: androidx.compose.runtime.MutableState<Int>,
    private val curActiveIdx: androidx.compose.runtime.State<Int?>,
    private val curTextsOf: androidx.compose.runtime.State<List<TextObj>>,
    private val resizeHandle: androidx.compose.runtime.MutableState<Int?>,
    private val resizeBaseDist: androidx.compose.runtime.MutableState<Float>,
    private val resizeBaseSize: androidx.compose.runtime.MutableState<Int>,
    private val curInputMode: androidx.compose.runtime.State<Boolean>,
    private val editSize: androidx.compose.runtime.MutableState<Int>,
    private val offset: androidx.compose.runtime.MutableState<Offset>,
    private val editX: androidx.compose.runtime.MutableState<Float>,
    private val editY: androidx.compose.runtime.MutableState<Float>,
) : (androidx.compose.ui.input.pointer.PointerInputChange, Offset) -> Unit {

    // A non-null stroke takes priority over every other mode, so drawing continues even if the
    // tool or transform state changes during the gesture.
    override fun invoke(change: androidx.compose.ui.input.pointer.PointerInputChange, dragAmount: Offset) {
        val strokeOut = currentStroke.value
        if (strokeOut != null) {
            change.consume()
            val n = screenToNorm(curPreviewBmp, curContainerSize, curScale, curOffset, change.position.x, change.position.y)
            val np = n.first to n.second
            // The point list is copied and the stroke replaced with a copy, so the state gets a
            // new value instead of a list mutated in place.
            val pts = strokeOut.pts.toMutableList().apply { add(np) }
            currentStroke.value = strokeOut.copy(pts = pts)
            return
        }
        val toolIdx = curActiveTool.value
        // Sticker tool: drag the selected sticker
        if (toolIdx == 2) {
            if (dragActive.value) {
                change.consume()
                val page = curPage.value ?: return
                val idx = selectedSticker.value ?: return
                // A stale selection index past the end of the sticker list is ignored rather than
                // indexed.
                if (idx >= page.stickers.size) return
                val n = screenToNorm(curPreviewBmp, curContainerSize, curScale, curOffset, change.position.x, change.position.y)
                val np = n.first to n.second
                // Subtracting the anchor keeps the point the user grabbed under the finger instead
                // of snapping the sticker's position to the pointer. Clamping to 0.01..0.99 keeps
                // it inside the page.
                val anchor = dragAnchor.value ?: Offset.Zero
                val newX = (np.first - anchor.x).coerceIn(0.01f, 0.99f)
                val newY = (np.second - anchor.y).coerceIn(0.01f, 0.99f)
                val updated = page.stickers.toMutableList().also { lst ->
                    lst[idx] = lst[idx].copy(x = newX, y = newY)
                }
                onUpdatePage(pageIndex.value, page.copy(stickers = updated))
            }
            return
        }

        // Crop transform detection (no drawing/sticker)
        val isTransform = curTransformMode.value
        // Transform mode consumes every event, even with no corner held, so neither text editing
        // nor panning happens while it is on.
        if (isTransform) {
            change.consume()
            val fedge = curCropDrag.value
            if (fedge != null) {
                val n = screenToNorm(curPreviewBmp, curContainerSize, curScale, curOffset, change.position.x, change.position.y)
                val np = n.first to n.second
                // Codes 0 to 3 are the top-left, top-right, bottom-right and bottom-left corners.
                // Each corner is clamped to stay at least 0.08 from the opposite edge, so the crop
                // box cannot collapse or invert.
                when (fedge) {
                    0 -> { cropL.value = np.first.coerceIn(0f, cropR.value - 0.08f); cropT.value = np.second.coerceIn(0f, cropB.value - 0.08f) }
                    1 -> { cropR.value = np.first.coerceIn(cropL.value + 0.08f, 1f); cropT.value = np.second.coerceIn(0f, cropB.value - 0.08f) }
                    2 -> { cropR.value = np.first.coerceIn(cropL.value + 0.08f, 1f); cropB.value = np.second.coerceIn(cropT.value + 0.08f, 1f) }
                    3 -> { cropL.value = np.first.coerceIn(0f, cropR.value - 0.08f); cropB.value = np.second.coerceIn(cropT.value + 0.08f, 1f) }
                }
                // A non-zero cropRatio then widens the box to the chosen aspect in bitmap pixels.
                // A missing bitmap counts as 1x1.
                if (cropRatio.value != 0) {
                    val bw = (curPreviewBmp.value?.width ?: 1).toFloat()
                    val bh = (curPreviewBmp.value?.height ?: 1).toFloat()
                    val cw = (cropR.value - cropL.value) * bw
                    val ch = (cropB.value - cropT.value) * bh
                    when (cropRatio.value) {
                        // Example: bitmap 1000x1200, box 0.4 wide by 0.5 tall gives cw 400 and ch
                        // 600. With s = 600, ol = 200/1000/2 = 0.1 is added on each side and ot =
                        // 0.
                        1 -> { // Square — grow to the larger side, centered
                            val s = maxOf(cw, ch)
                            val ol = (s - cw) / bw / 2f; val ot = (s - ch) / bh / 2f
                            cropL.value = (cropL.value - ol).coerceIn(0f, 1f)
                            cropR.value = (cropR.value + ol).coerceIn(0f, 1f)
                            cropT.value = (cropT.value - ot).coerceIn(0f, 1f)
                            cropB.value = (cropB.value + ot).coerceIn(0f, 1f)
                        }
                        // Ratios 2 to 5 give 3:4, 4:3, 9:16 and 16:9 as width over height. Only
                        // the width grows, split evenly on both sides, and only when it is too
                        // narrow. Clamping at 0 and 1 can leave the box short of the exact ratio.
                        2 -> { val rw = ch * 3f/4f; if (rw > cw) { val olx = (rw - cw) / bw / 2f
                            cropL.value = (cropL.value - olx).coerceIn(0f, 1f); cropR.value = (cropR.value + olx).coerceIn(0f, 1f) } }
                        3 -> { val rw = ch * 4f/3f; if (rw > cw) { val olx = (rw - cw) / bw / 2f
                            cropL.value = (cropL.value - olx).coerceIn(0f, 1f); cropR.value = (cropR.value + olx).coerceIn(0f, 1f) } }
                        4 -> { val rw = ch * 9f/16f; if (rw > cw) { val olx = (rw - cw) / bw / 2f
                            cropL.value = (cropL.value - olx).coerceIn(0f, 1f); cropR.value = (cropR.value + olx).coerceIn(0f, 1f) } }
                        5 -> { val rw = ch * 16f/9f; if (rw > cw) { val olx = (rw - cw) / bw / 2f
                            cropL.value = (cropL.value - olx).coerceIn(0f, 1f); cropR.value = (cropR.value + olx).coerceIn(0f, 1f) } }
                    }
                }
            }
            return
        }

        // Text drag (only if no sticker drag)
        val idx = curActiveIdx.value
        val txt = idx?.let { curTextsOf.value.getOrNull(it) }
        // Blank text has no rectangle, which turns off the resize branch below. Without a bitmap,
        // 900 is passed as the width.
        val tr = if (txt != null && txt.text.isNotBlank()) {
            textRectOf(curPreviewBmp, txt, curPreviewBmp.value?.width ?: 900)
        } else null
        // If dragging a resize handle
        if (resizeHandle.value != null && tr != null && txt != null) {
            change.consume()
            // Scale by the pointer's distance from the text box centre relative to the base distance
            val tl = bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, tr.left.toFloat(), tr.top.toFloat())
            val rt = bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, tr.right.toFloat(), tr.top.toFloat())
            val br = bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, tr.right.toFloat(), tr.bottom.toFloat())
            // The centre x comes from the top-left and top-right corners, and the centre y from
            // the top-left and bottom-right corners, all in screen space.
            val cx = (tl.x + rt.x) / 2f; val cy = (tl.y + br.y) / 2f
            val cur = change.position
            // The distance is floored at 1, so a pointer exactly at the centre still gives a
            // usable ratio.
            val dist = (cur - Offset(cx, cy)).getDistance().coerceAtLeast(1f)
            // Example: base size 40, base distance 100, pointer 250 away. The ratio is 2.5, so the
            // size becomes 100, within the 6..400 limit. The ratio itself is capped to 0.15..12.
            val ratio = (dist / resizeBaseDist.value).coerceIn(0.15f, 12f)
            val newSize = (resizeBaseSize.value * ratio).toInt().coerceIn(6, 400)
            // Also scale bubble dimensions in the same proportion (only for styled bubbles)
            val nbw = if (txt.bubbleType != 0 && txt.bubbleW > 0f) (txt.bubbleW * ratio).coerceIn(0.05f, 0.90f) else txt.bubbleW
            val nbh = if (txt.bubbleType != 0 && txt.bubbleH > 0f) (txt.bubbleH * ratio).coerceIn(0.04f, 0.60f) else txt.bubbleH
            val updated = curTextsOf.value.toMutableList().also { lst ->
                lst[idx!!] = txt.copy(size = newSize, bubbleW = nbw, bubbleH = nbh)
            }
            writeBack(onUpdatePage, curPage, pageIndex, updated)
            // While input mode is editing this same text, the size field is kept equal to the new
            // size.
            if (curInputMode.value && curActiveIdx.value == idx) editSize.value = newSize
            return
        }
        // With no text drag active, the raw gesture delta moves the whole view offset.
        if (!dragActive.value) {
            // Pan the page: use raw gesture delta, not text-drag recompute
            offset.value = offset.value + dragAmount
            change.consume()
            return
        }
        change.consume()
        // The event is already consumed, so an active drag with no valid text does nothing at all,
        // including no pan.
        if (idx == null || txt == null || txt.text.isBlank()) return
        val anchor = dragAnchor.value ?: Offset.Zero
        val pos = screenToNorm(curPreviewBmp, curContainerSize, curScale, curOffset, change.position.x, change.position.y)
        val updated = curTextsOf.value.toMutableList().also { lst ->
            lst[idx] = txt.copy(
                x = (pos.first - anchor.x).coerceIn(0.01f, 0.99f),
                y = (pos.second - anchor.y).coerceIn(0.01f, 0.99f),
            )
        }
        writeBack(onUpdatePage, curPage, pageIndex, updated)
        // Mirrors the clamped position into editX and editY only when input mode is editing the
        // dragged text.
        if (curInputMode.value && curActiveIdx.value == idx) {
            editX.value = updated[idx].x
            editY.value = updated[idx].y
        }
    }
}
