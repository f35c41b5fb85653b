/*
 * Handles the start of a touch on the preview editor by sending one press position to the first
 * matching mode and recording gesture-start state in shared Compose state holders. The checks run
 * in a fixed order: tools 1 and 4 start a stroke, tool 2 picks a sticker, transform mode picks a
 * crop corner, and then text is tested first for a corner resize and then for a drag. Each branch
 * returns once it acts, so a press affects only one mode. The states written here are cleared
 * again by PreviewEditorPointerUp.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * Implements (Offset) -> Unit so an instance can be passed wherever a press callback is expected;
 * the State holders are passed rather than their values, so each press reads through them.
 */
internal class PreviewEditorPointerDown(
    private val scope: PointerInputScope,
    private val curActiveTool: State<Int>,
    private val curPreviewBmp: State<Bitmap?>,
    private val curContainerSize: State<IntSize>,
    private val curScale: State<Float>,
    private val curOffset: State<Offset>,
    private val curMosaicKind: State<Int>,
    private val curDrawWidth: State<Float>,
    private val curMosaicWidth: State<Float>,
    private val curDrawColor: State<Int>,
    private val currentStroke: MutableState<StrokeObj?>,
    private val cur: EditablePage,
    private val selectedSticker: MutableState<Int?>,
    private val curPage: State<EditablePage?>,
    private val dragActive: MutableState<Boolean>,
    private val dragAnchor: MutableState<Offset?>,
    private val curTransformMode: State<Boolean>,
    private val cropL: MutableState<Float>,
    private val cropT: MutableState<Float>,
    private val cropR: MutableState<Float>,
    private val cropB: MutableState<Float>,
    private val cropDragHandle: MutableState<Int?>,
    private val draggingCrop: MutableState<Boolean>,
    private val resizeHandle: MutableState<Int?>,
    private val curActiveIdx: State<Int?>,
    private val curTextsOf: State<List<TextObj>>,
    private val resizeStart: MutableState<Offset?>,
    private val resizeBaseSize: MutableState<Int>,
    private val resizeBaseDist: MutableState<Float>,
    private val curInputMode: State<Boolean>,
    private val activeIdx: MutableState<Int?>,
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
    private val editBubbleAlpha: MutableState<Float>
) : (Offset) -> Unit {
    override fun invoke(pos: Offset) {
        // ドロー/モザイク：ストローク開始
        if (activeTool(curActiveTool) == 1 || activeTool(curActiveTool) == 4) {
            // The press is converted to normalized image coordinates and kept, in a mutable list,
            // as the first point of the new stroke.
            val (nx, ny) = screenToNorm(
                curPreviewBmp,
                curContainerSize,
                curScale,
                curOffset,
                pos.x,
                pos.y
            )
            // Tool 1 records kind 0 with the draw width, tool 4 takes its kind and width from the
            // mosaic settings, and both use the current draw color.
            val tool = if (activeTool(curActiveTool) == 1) 0 else mosaicKind(curMosaicKind)
            val w = if (activeTool(curActiveTool) == 1) drawWidth(curDrawWidth) else mosaicWidth(
                curMosaicWidth
            )
            setCurrentStroke(
                currentStroke,
                StrokeObj(
                    kind = tool,
                    width = w,
                    color = drawColor(curDrawColor),
                    pts = mutableListOf(nx to ny)
                )
            )
            return
        }

        // スタンプ：選択・ドラッグ
        if (activeTool(curActiveTool) == 2) {
            val (nx, ny) = screenToNorm(
                curPreviewBmp,
                curContainerSize,
                curScale,
                curOffset,
                pos.x,
                pos.y
            )
            // Falls back to the constructor's page when no current page is available, so
            // hit-testing still has stickers to check.
            val idx = hitStickerIndex(pageOf(curPage) ?: cur, nx, ny)
            if (idx != null) {
                setSelectedSticker(selectedSticker, idx)
                val st = pageOf(curPage)?.stickers?.getOrNull(idx)
                setDragActive(dragActive, true)
                // The anchor is the press minus the sticker's normalized position, e.g. a press at
                // x 0.6 on a sticker at x 0.5 stores 0.1, so the grab offset can be kept while
                // dragging; a missing sticker falls back to 0.5.
                setDragAnchor(dragAnchor, Offset(nx - (st?.x ?: 0.5f), ny - (st?.y ?: 0.5f)))
            } else {
                // A miss clears the selection and any drag state left from an earlier press.
                setSelectedSticker(selectedSticker, null)
                setDragActive(dragActive, false)
                setDragAnchor(dragAnchor, null)
            }
            return
        }

        // ===== トランスフォーム開始 =====
        if (transformMode(curTransformMode)) {
            // Without a preview bitmap the size is 1 by 1, so the crop fractions are multiplied by
            // 1 instead of pixel dimensions.
            val w = previewBitmap(curPreviewBmp)?.width?.toFloat() ?: 1f
            val h = previewBitmap(curPreviewBmp)?.height?.toFloat() ?: 1f

            // 1) 矩形4隅のヒット（指先44dp）
            val left = cropLOf(cropL).coerceIn(0f, 1f) * w
            val top = cropTOf(cropT).coerceIn(0f, 1f) * h
            val right = cropROf(cropR).coerceIn(0f, 1f) * w
            val bottom = cropBOf(cropB).coerceIn(0f, 1f) * h

            fun bmpToScreenTxt(px: Float, py: Float): Offset = bmpToScreen(
                curPreviewBmp,
                curContainerSize,
                curScale,
                curOffset,
                px,
                py
            )

            // The corner order is top-left, top-right, bottom-right, bottom-left, and the stored
            // handle index 0..3 follows it.
            val corners = listOf(
                bmpToScreenTxt(left, top),
                bmpToScreenTxt(right, top),
                bmpToScreenTxt(right, bottom),
                bmpToScreenTxt(left, bottom)
            )

            val touchRadius = with(scope) { 44.dp.toPx() }
            // indexOfFirst takes the first corner within the radius, so when corners overlap on a
            // very small crop the earlier one in the list wins.
            val hitIdx = corners
                .indexOfFirst {
                    (it - pos).getDistance() <= touchRadius
                }
                .takeIf { it >= 0 }

            if (hitIdx != null) {
                setCropDragHandle(cropDragHandle, hitIdx)
                setDraggingCrop(draggingCrop, true)
                return
            } else {
                // A press away from every corner still sets crop dragging, but with no handle.
                setCropDragHandle(cropDragHandle, null)
                setDraggingCrop(draggingCrop, true)
                return
            }
        }

        // Reset resize state before text hit-testing
        setResizeHandle(resizeHandle, null)

        // 1) まず「選択中テキスト」のリサイズハンドルをヒットテスト（4つの矩形リサイズ）
        val aIdx = activeIdx(curActiveIdx)
        // Only the selected text is tested for resize handles; blank text gets no rectangle and
        // therefore no handles.
        val curTxt = aIdx?.let { textsOf(curTextsOf).getOrNull(it) }
        val rect = curTxt?.let {
            if (it.text.isNotBlank()) {
                // When there is no preview bitmap, 900 is passed as the width.
                textRectOf(
                    curPreviewBmp,
                    it,
                    previewBitmap(curPreviewBmp)?.width ?: 900
                )
            } else null
        }

        if (rect != null) {
            fun toScr(px: Float, py: Float): Offset = bmpToScreen(
                curPreviewBmp,
                curContainerSize,
                curScale,
                curOffset,
                px,
                py
            )

            // 4隅（左上/右上/右下/左下）
            val corners = listOf(
                toScr(rect.left.toFloat(), rect.top.toFloat()),
                toScr(rect.right.toFloat(), rect.top.toFloat()),
                toScr(rect.right.toFloat(), rect.bottom.toFloat()),
                toScr(rect.left.toFloat(), rect.bottom.toFloat())
            )

            // This radius is smaller than the 44 dp one used for crop corners.
            val touchRadius = with(scope) { 32.dp.toPx() }
            val hitIdx = corners.indexOfFirst { (it - pos).getDistance() <= touchRadius }
                .takeIf { it >= 0 }

            if (hitIdx != null) {
                // ① テキスト中心をスクリーンで求める
                val sx = (corners[0].x + corners[2].x) / 2f
                val sy = (corners[0].y + corners[2].y) / 2f
                // 中心を Offset にして同士で引き算
                val dist = (pos - Offset(sx, sy)).getDistance().coerceAtLeast(1f)

                // ② 開始時の状態を記録
                setResizeHandle(resizeHandle, hitIdx) // 0=TL,1=TR,2=BR,3=BL
                setResizeStart(resizeStart, pos)
                // curTxt is non-null here because rect was built from it.
                setResizeBaseSize(resizeBaseSize, curTxt!!.size) // 文字サイズ
                setResizeBaseDist(resizeBaseDist, dist)

                return // リサイズ開始したので下の「ドラッグ開始」には行かない
            }
        }

        // ② テキストのヒットでドラッグ開始
        val idx = hitTextIndex(
            curPreviewBmp,
            curContainerSize,
            curScale,
            curOffset,
            curTextsOf,
            pos.x,
            pos.y
        )

        // While inputMode is true a text hit is ignored and handled like a miss.
        if (idx != null && !inputMode(curInputMode)) {
            // The draft fields are reloaded only when a different text becomes active, so pressing
            // the text that is already active keeps the values in the edit states.
            if (idx != activeIdx(curActiveIdx)) {
                setActiveIdx(activeIdx, idx)
                loadDraft(
                    curTextsOf,
                    editText,
                    editColor,
                    editSize,
                    editX,
                    editY,
                    editOutline,
                    editFont,
                    editBubble,
                    editBubbleColor,
                    editBubbleW,
                    editBubbleH,
                    editBubbleAlpha,
                    idx
                )
            }

            setDragActive(dragActive, true)

            val (nx, ny) = screenToNorm(
                curPreviewBmp,
                curContainerSize,
                curScale,
                curOffset,
                pos.x,
                pos.y
            )
            val t = textsOf(curTextsOf).getOrNull(idx)
            // Uses the same grab-offset rule as stickers, relative to the text's normalized
            // position, with 0.5 as the fallback.
            setDragAnchor(
                dragAnchor,
                Offset(nx - (t?.x ?: 0.5f), ny - (t?.y ?: 0.5f))
            )
        } else {
            // ③ テキストを掴めなかった → 終了
            setDragActive(dragActive, false)
            setDragAnchor(dragAnchor, null)
        }
    }
}
