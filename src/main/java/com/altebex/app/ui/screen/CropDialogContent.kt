/*
 * Shows a full-screen crop editor for a bitmap, with a top bar, a free or fixed mode switch, a
 * zoomable image area where the selection is drawn, and a confirm button. All state is hoisted
 * into MutableState parameters, so the caller owns it and each write here triggers recomposition.
 * The selection lives in sel as fractions (0..1) of the bitmap's width and height. The drag
 * handlers turn pointer pixels into those fractions, drawBehind turns them back into screen
 * pixels, and the confirm button turns them into bitmap pixels before passing a new bitmap to
 * onCrop. The gestures depend on containerSize, which is only known after the first layout pass.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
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
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.altebex.app.ui.theme.Orange
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** 全屏页主体：顶部操作栏 + 比例选项 + 中间裁剪区 + 底部提示与按钮。 */
@Composable
internal fun CropDialogContent(
    onCancel: () -> Unit,
    editMode: MutableState<Boolean>,
    scale: MutableState<Float>,
    offset: MutableState<Offset>,
    mode: MutableState<Int>,
    aspects: List<Pair<String, Float>>,
    ratio: MutableState<Float>,
    containerSize: MutableState<IntSize>,
    dispScale: (Int, Int) -> Float,
    bmp: Bitmap,
    sel: MutableState<RectF?>,
    dragging: MutableState<Boolean>,
    onCrop: (Bitmap) -> Unit,
) {
    // The middle Box takes weight(1f), so the image area gets all the height left over after the
    // bars above and below it.
    Column(modifier = Modifier.fillMaxSize()) {
        // 顶部栏：标题 + 取消 / 编辑 / 缩放复位
        Row(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1A1A1A))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title's weight(1f) takes the spare width, which pushes the three buttons to the
            // right edge.
            Text("✂️ 全屏裁剪", modifier = Modifier.weight(1f), color = Color.White, fontSize = 16.sp,
                fontWeight = FontWeight.Bold)
            // Toggles edit mode; when it is off, the drag detector below returns before
            // installing, so one finger does nothing and only two-finger zoom and pan work.
            TextButton(onClick = { editMode.value = !editMode.value }) {
                Text(if (editMode.value) "👁️ 看图" else "✏️ 编辑", color = if (editMode.value) Orange else Color.White, fontSize = 13.sp)
            }
            // Restores the initial view; sel is left unchanged, since it is stored relative to the
            // bitmap and not to the screen.
            TextButton(onClick = { scale.value = 1f; offset.value = Offset.Zero }) {
                Text("↺ 缩放复位", color = Color.White, fontSize = 13.sp)
            }
            TextButton(onClick = onCancel) { Text("✕ 取消", color = Color.White) }
        }

        // 裁剪范围选项行
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Mode 0 draws a fresh rectangle on each drag; mode 1 moves the existing rectangle
            // without resizing it.
            FilterChip(selected = mode.value == 0, onClick = { mode.value = 0 }, label = { Text("自由") })
            FilterChip(selected = mode.value == 1, onClick = { mode.value = 1 }, label = { Text("固定比例") })
        }

        // 比例行
        if (mode.value == 1) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Chip selection compares Float values with ==, so a chip shows as selected only
                // when ratio holds exactly its value.
                aspects.forEach { (label, r) ->
                    FilterChip(
                        selected = ratio.value == r,
                        onClick = { ratio.value = r },
                        label = { Text(label) },
                    )
                }
            }
        }

        // 显示+框选区
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color(0xFF000000))
                .onSizeChanged { containerSize.value = it },
            contentAlignment = Alignment.TopStart,
        ) {
            // Before the first onSizeChanged the size is zero, so base falls back to 1f instead of
            // calling dispScale with an empty container.
            val base = if (containerSize.value.width > 0 && containerSize.value.height > 0)
                dispScale(containerSize.value.width, containerSize.value.height) else 1f
            // 缩放+平移后的实际显示范围（用于映射缩放）
            val dpW = bmp.width * base * scale.value
            val dpH = bmp.height * base * scale.value
            // Centering uses the unzoomed width, so zoom grows the image rightward and downward
            // from this corner, and the pan offset then shifts it.
            val startX = (containerSize.value.width - bmp.width * base) / 2f + offset.value.x
            val startY = (containerSize.value.height - bmp.height * base) / 2f + offset.value.y
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .transformable(
                        state = rememberTransformableState { zoom, pan, _ ->
                            scale.value = (scale.value * zoom).coerceIn(1f, 5f)
                            // Zoom is held between 1x and 5x, while the pan offset has no bounds.
                            offset.value = offset.value + pan
                        }
                    )
                    .pointerInput(bmp, mode.value, ratio.value, editMode.value, scale.value, offset.value, containerSize.value) {
                        // 看图模式下单指不框选
                        if (!editMode.value) return@pointerInput
                        // The pointerInput keys restart this block whenever the mode, zoom, pan,
                        // size or edit mode changes, so the captured startX and dpW stay current;
                        // anchor is reset on each restart.
                        var anchor = Offset.Zero
                        detectDragGestures(
                            onDragStart = { pos ->
                                dragging.value = true
                                // 选框按图片宽高归一化（0..1）
                                anchor = Offset(
                                    ((pos.x - startX) / dpW).coerceIn(0f, 1f),
                                    ((pos.y - startY) / dpH).coerceIn(0f, 1f),
                                )
                                if (mode.value == 0) {
                                    // Free mode starts from a zero-size rectangle at the touch
                                    // point, so a drag that ends without movement leaves an empty
                                    // selection.
                                    sel.value = RectF(anchor.x, anchor.y, anchor.x, anchor.y)
                                }
                            },
                            onDrag = { ch, amount ->
                                ch.consume()
                                val r0 = sel.value ?: return@detectDragGestures
                                if (mode.value == 0) {              // 画新选框
                                    // The current point is clamped to the image, and min and max
                                    // let the drag go in any direction; for example, anchor (0.6,
                                    // 0.2) and pointer (0.3, 0.5) give RectF(0.3, 0.2, 0.6, 0.5).
                                    val cx = ((ch.position.x - startX) / dpW).coerceIn(0f, 1f)
                                    val cy = ((ch.position.y - startY) / dpH).coerceIn(0f, 1f)
                                    sel.value = RectF(min(anchor.x, cx), min(anchor.y, cy),
                                        max(anchor.x, cx), max(anchor.y, cy))
                                } else {                             // 拖动选框
                                    // The shift is clamped so the rectangle stays inside 0..1 with
                                    // its size unchanged; with left 0.1, right 0.5 and a raw shift
                                    // of -0.3, dx becomes -0.1 and left lands on 0. In fixed mode
                                    // with no selection yet, onDrag returns early above and
                                    // nothing moves.
                                    val dx = (amount.x / dpW).coerceIn(-r0.left, 1f - r0.right)
                                    val dy = (amount.y / dpH).coerceIn(-r0.top, 1f - r0.bottom)
                                    sel.value = RectF(r0.left + dx, r0.top + dy, r0.right + dx, r0.bottom + dy)
                                }
                            },
                            onDragEnd = { dragging.value = false },
                            onDragCancel = { dragging.value = false },
                        )
                    }
                    .drawBehind {
                        // The placement matches base and startX above but is computed from the
                        // draw size; fit is the factor that makes the whole unzoomed bitmap fit
                        // inside the box.
                        val fit = min(size.width / bmp.width, size.height / bmp.height)
                        val imgW = bmp.width * fit * scale.value
                        val imgH = bmp.height * fit * scale.value
                        val left = (size.width - bmp.width * fit) / 2f + offset.value.x
                        val top = (size.height - bmp.height * fit) / 2f + offset.value.y
                        drawImage(
                            bmp.asImageBitmap(),
                            dstOffset = IntOffset(left.roundToInt(), top.roundToInt()),
                            dstSize = IntSize(imgW.roundToInt(), imgH.roundToInt()),
                        )
                        // Without a selection, only the image is drawn.
                        val r = sel.value ?: return@drawBehind
                        // Selection fractions are scaled by the zoomed image size and offset by
                        // its top-left corner to get screen pixels.
                        val rl = left + r.left * imgW; val rt = top + r.top * imgH
                        val rw = (r.right - r.left) * imgW; val rh = (r.bottom - r.top) * imgH
                        // 暗化选框外
                        clipRect(rl, rt, rl + rw, rt + rh, clipOp = ClipOp.Difference) {
                            // The Difference clip removes the selection from the drawable region,
                            // so the half-transparent black covers only the part of the image
                            // outside the box.
                            drawRect(Color(0x80000000), Offset(left, top), Size(imgW, imgH))
                        }
                        // 选框边框 + 三分线
                        drawRect(if (dragging.value) Orange else Color.White, Offset(rl, rt), Size(rw, rh),
                            style = Stroke(2f))
                        // The border drawn just above turns orange while a drag is running; these
                        // four lines split the box into thirds in each direction.
                        drawLine(Color.White, Offset(rl + rw / 3, rt), Offset(rl + rw / 3, rt + rh), strokeWidth = 0.5f)
                        drawLine(Color.White, Offset(rl + rw * 2 / 3, rt), Offset(rl + rw * 2 / 3, rt + rh), strokeWidth = 0.5f)
                        drawLine(Color.White, Offset(rl, rt + rh / 3), Offset(rl + rw, rt + rh / 3), strokeWidth = 0.5f)
                        drawLine(Color.White, Offset(rl, rt + rh * 2 / 3), Offset(rl + rw, rt + rh * 2 / 3), strokeWidth = 0.5f)
                    }
            )
        }

        // 底部
        Column(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1A1A1A)).padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The hint text follows the current mode.
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = if (mode.value == 0) "双指缩放放大 · 双指拖动看图 · 单指在图上框选要保留的区域"
                       else "选择比例后，拖动/保持居中裁剪；双指缩放·拖动看图",
                color = Color(0xFF9EA7B3), fontSize = 12.sp, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            // Nothing happens when there is no selection.
            Button(
                onClick = {
                    sel.value?.let { r ->
                        val x = (r.left * bmp.width).toInt().coerceIn(0, bmp.width - 1)
                        val y = (r.top * bmp.height).toInt().coerceIn(0, bmp.height - 1)
                        // Fractions become pixel bounds, clamped so createBitmap never reads
                        // outside the bitmap and the width and height are at least 1; for a
                        // 1000x800 bitmap and RectF(0.25, 0.5, 0.75, 1.0), this gives x=250,
                        // y=400, w=500 and h=400.
                        val w = (r.width() * bmp.width).toInt().coerceIn(1, bmp.width - x)
                        val h = (r.height() * bmp.height).toInt().coerceIn(1, bmp.height - y)
                        onCrop(Bitmap.createBitmap(bmp, x, y, w, h))
                    }
                },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Orange),
            ) {
                Text("✂️ 确认裁剪（保留框内内容并重排）", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
