/*
 * Shows a full-screen panel where a bitmap is drawn fitted into a black area with one line of text
 * drawn over it, so the user can choose where the text sits. All state lives in MutableState
 * handles passed in by the caller, so the caller owns the scale, pan offset, container size, edit
 * mode and text position that this panel reads and writes. Pinch gestures zoom and pan, and a
 * one-finger drag either moves the text or pans the image, depending on edit mode. The text
 * position is stored as fractions of the image width and height, and the done button passes those
 * two fractions to onDone.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.*
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.altebex.app.ui.theme.Orange

// ─────────────────────────────────────────────────────────────────────────────
// PPT文字定位 Panel
// ─────────────────────────────────────────────────────────────────────────────
internal class TextPlaceDialogPptContent(
    private val onCancel: () -> Unit,
    private val editModeState: MutableState<Boolean>,
    private val scaleState: MutableState<Float>,
    private val offsetState: MutableState<Offset>,
    private val containerSizeState: MutableState<IntSize>,
    private val bmp: Bitmap,
    private val text: String,
    private val textSize: Int,
    private val posState: MutableState<Offset>,
    private val textColor: Int,
    private val onDone: (Float, Float) -> Unit,
) {
    /**
     * Invoking the instance composes the whole panel: toolbar, hint, image area and confirm bar
     * stacked top to bottom, with the image area taking all remaining height through weight(1f).
     */
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.fillMaxSize()) {
            // ── 顶部工具栏 ────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth().background(Color(0xFF1A1A1A)).padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "✋ 全屏拖动定位",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // Flips edit mode, which the drag handler below checks to choose between moving
                // the text and panning the image; the label shows the current mode.
                TextButton(onClick = { editModeState.value = !editModeState.value }) {
                    Text(if (editModeState.value) "拖文字" else "看图", color = Color(0xFFFF9800))
                }
                // Resets zoom and pan to the fitted, centred view; the text position is left as is
                // because it is stored relative to the image.
                TextButton(onClick = {
                    scaleState.value = 1f
                    offsetState.value = Offset.Zero
                }) {
                    Text("🔍", color = Color.White)
                }
                // Closes without reporting a position; onDone is not called on this path.
                TextButton(onClick = onCancel) {
                    Text("✕", color = Color.White)
                }
            }

            // ── 操作提示条 ───────────────────────────────────────
            Text(
                "按住文字拖动到页面任意位置 · 双指缩放放大 · 双指拖动看图",
                color = Color(0xFF9EA7B3),
                fontSize = 11.sp,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            )

            // ── 图片区域（用 Offset 在 Canvas 内手动绘制）────────
            Box(
                modifier = Modifier
                    .weight(1f).fillMaxWidth().background(Color(0xFF000000))
                    .onSizeChanged { containerSizeState.value = it }
            ) {
                // Container size comes from onSizeChanged above, so it is zero on the first
                // composition; in that case baseScale falls back to 1.
                val vw = containerSizeState.value.width.toFloat()
                val vh = containerSizeState.value.height.toFloat()
                // Fit scale that keeps the whole bitmap visible is the smaller of the width and
                // height ratios. For a 1000x800 container and a 2000x1000 bitmap, min(0.5, 0.8) =
                // 0.5, which gives a 1000x500 fitted image. coerceAtLeast(1) keeps a zero-sized
                // bitmap from dividing by zero.
                val baseScale = if (vw > 0 && vh > 0) minOf(vw / bmp.width.coerceAtLeast(1), vh / bmp.height.coerceAtLeast(1)) else 1f
                // On-screen image size including user zoom; at scale 2 the example becomes
                // 2000x1000. These sizes turn touch points into fractions.
                val imgW = bmp.width * baseScale * scaleState.value
                val imgH = bmp.height * baseScale * scaleState.value
                // 图片居中偏移 + 用户手动移动的 offset
                val baseLeft = (vw - bmp.width * baseScale) / 2f + offsetState.value.x
                // Centering uses the unzoomed fitted size, so zoom grows the image from this
                // top-left corner rather than around the centre. In the example the top is (800 -
                // 500) / 2 = 150 with no pan. These values must match left and top in drawBehind,
                // or the text will land away from the finger.
                val baseTop  = (vh - bmp.height * baseScale) / 2f + offsetState.value.y

                Box(modifier = Modifier
                    .fillMaxSize()
                    // transformable: 双指缩放 + 平移
                    .transformable(state = rememberTransformableState { zoomChange, panChange, _ ->
                        scaleState.value = scaleState.value * zoomChange
                        // Pinch zoom multiplies the scale, and two-finger movement adds to the
                        // same offset that single-finger panning uses.
                        offsetState.value = offsetState.value + panChange
                    })
                    // 单指拖动文字: key 变化后 pointerInput 重建
                    .pointerInput(bmp, text, textSize, editModeState.value, scaleState.value, offsetState.value, containerSizeState.value) {
                        // The handler uses baseLeft, baseTop, imgW and imgH captured from this
                        // composition. Listing scale, offset and size as keys restarts it whenever
                        // they change, so those values stay current.
                        detectDragGestures { change, dragAmount ->
                            change.consume()
                            // The position is the touch point minus the image origin, divided by
                            // the image size. In the example, a touch at (500, 650) with no pan
                            // gives (500/2000, 500/1000) = (0.25, 0.5). The values fall outside
                            // 0..1 when the finger leaves the image.
                            if (editModeState.value) {
                                // 文字位置按图片比例记录
                                posState.value = Offset(
                                    (change.position.x - baseLeft) / imgW,
                                    (change.position.y - baseTop) / imgH,
                                )
                            } else {
                                // In view mode a one-finger drag pans the image, the same as the
                                // two-finger gesture.
                                offsetState.value = offsetState.value + dragAmount
                            }
                        }
                    }
                    .drawBehind {
                        // Recomputes the layout from the draw size instead of reading the values
                        // above. It uses the same formulas, so the drawn image lines up with the
                        // touch mapping.
                        val fit = minOf(size.width / bmp.width.coerceAtLeast(1), size.height / bmp.height.coerceAtLeast(1))
                        val s = fit * scaleState.value
                        val left = (size.width - bmp.width * fit) / 2f + offsetState.value.x
                        val top = (size.height - bmp.height * fit) / 2f + offsetState.value.y
                        drawIntoCanvas { canvas ->
                            canvas.nativeCanvas.drawBitmap(
                                bmp, null, RectF(left, top, left + bmp.width * s, top + bmp.height * s), null
                            )
                            // Text size is scaled by the same factor as the image, so the text
                            // keeps its size relative to the picture while zooming. This means
                            // textSize is measured in bitmap pixels.
                            val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                                it.color = textColor
                                it.textSize = textSize * s
                            }
                            // Android's drawText puts the baseline at y and, with the default left
                            // alignment, the start of the text at x. The stored fraction therefore
                            // marks the text's baseline-left point on the bitmap.
                            canvas.nativeCanvas.drawText(
                                text,
                                left + posState.value.x * bmp.width * s,
                                top + posState.value.y * bmp.height * s,
                                paint
                            )
                        }
                    }
                )
            }

            // ── 底部确认栏 ───────────────────────────────────────
            Column(modifier = Modifier.fillMaxWidth().background(Color(0xFF1A1A1A)).padding(12.dp)) {
                Text(
                    "拖动文字到目标位置后点完成",
                    color = Color(0xFF9EA7B3),
                    fontSize = 12.sp,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(8.dp))
                // Reports the fractional position; multiplying it by the bitmap width and height
                // gives the point in bitmap pixels.
                Button(
                    onClick = { onDone(posState.value.x, posState.value.y) },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Orange),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("完成定位")
                }
            }
        }
    }
}
