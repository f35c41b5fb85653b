/*
 * Shows a full-screen placement view in which the user drags a marker over a rendered PDF page
 * bitmap, zooms and pans it, and then confirms a normalised text position. All state lives in
 * MutableState objects owned by the caller. The composable reads and writes them through
 * delegates, and hands the scale, offset and position states to the page drawer so both draw from
 * the same values. The touch handler and the marker drawing compute the same fitted page
 * rectangle, so a touched point becomes a 0..1 position that is drawn back at that spot. The page
 * is only updated when the done button copies the position into it.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.altebex.app.ui.theme.Orange

// ── 自由定位弹窗 ───────────────────────────────────────────────────────────────
// 允许用户拖动文字到页面任意位置，支持双指缩放和拖动查看页面

/**
 * 页面自由定位对话框 — 用户可拖动文字标记到页面任意位置
 *
 * 功能：
 * - 拖动文字标记到页面目标位置（全屏拖动模式）
 * - 双指缩放放大查看页面细节
 * - 双指拖动平移页面
 * - 确认后返回更新后的页面
 *
 * @param onCancel           取消回调
 * @param editModeState      是否处于拖动定位模式
 * @param scaleState         画布缩放比例
 * @param offsetState        画布平移偏移
 * @param containerSizeState 画布容器尺寸
 * @param page               目标 PDF 页
 * @param posState           标记位置（归一化坐标）
 * @param onDone             确认回调，返回更新后的页面
 */
@Composable
internal fun TextPlaceDialogContent(
    onCancel: () -> Unit,
    editModeState: MutableState<Boolean>,
    scaleState: MutableState<Float>,
    offsetState: MutableState<Offset>,
    containerSizeState: MutableState<IntSize>,
    page: PdfPage,
    posState: MutableState<Offset>,
    onDone: (PdfPage) -> Unit
) {
    // These delegates write straight into the caller's state objects, so zoom, pan, mode and
    // marker position outlive recomposition and are seen by the caller and the page drawer.
    var editMode by editModeState
    var scale by scaleState
    var offset by offsetState
    var containerSize by containerSizeState
    var pos by posState
    Column(modifier = Modifier.fillMaxSize()) {
        // ── 工具栏 ──────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1A1A1A)).padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("\u270b \u5168\u5c4f\u62d6\u52a8\u5b9a\u4f4d", modifier = Modifier.weight(1f), color = Color.White,
                 fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Turning edit mode off removes the single-finger placement handler, leaving only the
            // two-finger zoom and pan.
            TextButton(onClick = { editMode = !editMode }) {
                Text(if (editMode) "✏️ 标注" else "✋ 拖动",
                     color = if (editMode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error, fontSize = 14.sp)
            }
            // Resets zoom and pan together, returning the page to its fitted, centred view.
            TextButton(onClick = { scale = 1f; offset = Offset.Zero }) {
                Text("⛶", fontSize = 16.sp, color = Color.White)
            }
            TextButton(onClick = onCancel) {
                Text("✕", fontSize = 16.sp, color = Color.White)
            }
        }
        Text("\u6309\u4f4f\u6587\u5b57\u62d6\u52a8\u5230\u9875\u9762\u4efb\u610f\u4f4d\u7f6e \u00b7 \u53cc\u6307\u7f29\u653e\u653e\u5927 \u00b7 \u53cc\u6307\u62d6\u52a8\u770b\u56fe",
             modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
             color = Color(0xFF9EA7B3), fontSize = 11.sp)

        // ── 可缩放/拖动的画布 ─────────────────────────────────────────────
        Box(
            modifier = Modifier.weight(1f)
                .fillMaxWidth()
                .background(Color(0xFF000000))
                .onSizeChanged { containerSize = it },
            contentAlignment = Alignment.TopStart
        ) {
            val cw = containerSize.width; val ch = containerSize.height
            // Picks the smaller of the width and height ratios so the whole bitmap fits the
            // container. The divisors are floored at 1 to avoid dividing by zero. Before the first
            // size callback the container is 0x0, so the ratio falls back to 1.
            val fitRatio = if (cw > 0 && ch > 0) minOf(cw.toFloat()/page.bmp.width.coerceAtLeast(1),
                ch.toFloat()/page.bmp.height.coerceAtLeast(1)) else 1f
            // Rendered page size after fitting and zooming. Example: a 1000x2000 container and a
            // 500x500 bitmap give fitRatio min(2, 4) = 2, so at scale 1 the page is 1000x1000.
            val rw = page.bmp.width * fitRatio * scale
            val rh = page.bmp.height * fitRatio * scale
            // The top-left corner is centred using the unzoomed size plus the pan offset, so
            // zooming grows the page right and down from this corner. In the example above, bx = 0
            // and by = (2000 - 1000) / 2 = 500.
            val bx = (cw - page.bmp.width * fitRatio)/2f + offset.x
            val by = (ch - page.bmp.height * fitRatio)/2f + offset.y

            // Zoom and pan input is clamped to 0.5..4 scale; the rotation value is ignored.
            Box(
                modifier = Modifier.fillMaxSize()
                    .transformable(
                        state = rememberTransformableState { zoom, pan, _ ->
                            scale = (scale * zoom).coerceIn(0.5f, 4f)
                            offset = Offset(offset.x + pan.x, offset.y + pan.y)
                        }
                    )
                    // 定位模式下，单指按下拖动即更新标记的归一化位置
                    .pointerInput(page, editMode, scale, offset, containerSize) {
                        if (editMode) {
                            // Follows only the first finger down, updating the position on each
                            // move until that finger lifts or is gone from the event.
                            awaitEachGesture {
                                val down = awaitFirstDown()
                                do {
                                    val ev = awaitPointerEvent()
                                    val tc = ev.changes.firstOrNull { it.id == down.id } ?: break
                                    if (tc.pressed) {
                                        // Maps the touch to page-relative 0..1 coordinates and
                                        // clamps points outside the page to the nearest edge.
                                        // Example: a touch at (250, 750) with bx 0, by 500 and a
                                        // 1000x1000 page gives (0.25, 0.25).
                                        val rx = ((tc.position.x - bx)/rw).coerceIn(0f,1f)
                                        val ry = ((tc.position.y - by)/rh).coerceIn(0f,1f)
                                        pos = Offset(rx, ry)
                                        tc.consume()
                                    } else break
                                } while (true)
                            }
                        }
                    }
                    .drawBehind {
                        // The page and its text, then the marker over them
                        TextPlacePageDrawer(page, scaleState, offsetState, posState)(this)
                        // Recomputes the same fitted rectangle from the draw size, which this
                        // full-size box shares with the measured container, so the marker lands
                        // where the touch mapping put it.
                        val sz = size
                        val w = page.bmp.width * (minOf(sz.width/page.bmp.width.coerceAtLeast(1), sz.height/page.bmp.height.coerceAtLeast(1)) * scale)
                        val h = page.bmp.height * (minOf(sz.width/page.bmp.width.coerceAtLeast(1), sz.height/page.bmp.height.coerceAtLeast(1)) * scale)
                        // Centred on the unzoomed size, as the touch mapping and the page drawer are
                        val left = (sz.width - page.bmp.width * minOf(sz.width/page.bmp.width.coerceAtLeast(1), sz.height/page.bmp.height.coerceAtLeast(1)))/2f + offset.x
                        val top = (sz.height - page.bmp.height * minOf(sz.width/page.bmp.width.coerceAtLeast(1), sz.height/page.bmp.height.coerceAtLeast(1)))/2f + offset.y
                        // Skips the overlay when the bitmap or the draw area has no size.
                        if (w > 0 && h > 0) {
                            // A faint dark tint marks the page bounds under the marker.
                            drawRect(Color.Black.copy(0.08f), Offset(left, top), Size(w, h))
                            // Converts the normalised position back to pixels; (0.25, 0.25) on the
                            // example page gives (250, 750).
                            val mx = left + pos.x * w; val my = top + pos.y * h
                            // Draws the marker as a 14 px dot with a crosshair reaching 22 px each
                            // way.
                            drawCircle(Color(0xFFFF5722).copy(0.9f), 14f, Offset(mx, my))
                            drawLine(Color(0xFFFF5722), Offset(mx-22,my), Offset(mx+22,my), 2f)
                            drawLine(Color(0xFFFF5722), Offset(mx,my-22), Offset(mx,my+22), 2f)
                        }
                    }
            )
        }

        // ── 底部确认 ──────────────────────────────────────────────────────
        Column(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1A1A1A)).padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("\u62d6\u52a8\u6587\u5b57\u5230\u76ee\u6807\u4f4d\u7f6e\u540e\u70b9\u5b8c\u6210",
                 modifier = Modifier.fillMaxWidth(),
                 color = Color(0xFF9EA7B3), fontSize = 12.sp,
                 textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            // Returns a copy of the page carrying the position as textX/textY. Cancelling never
            // writes the position into a page, although the caller's position state keeps the last
            // dragged value.
            Button(
                onClick = {
                    onDone(page.copy(textX = pos.x, textY = pos.y))
                },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Orange)
            ) { Text("✅ 完成定位", fontSize = 16.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
