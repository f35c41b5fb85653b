/*
 * Stand-in for the Android side of androidx.compose.ui.graphics: android.graphics.Bitmap as an
 * ImageBitmap, and the android Paint and Bitmap calls the app makes on nativeCanvas, which on
 * this host is Skia's canvas. Pixels and paint settings are handed on to Skia.
 */
package androidx.compose.ui.graphics

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.Font
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.FontStyle
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageFilter
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.Canvas as SkiaCanvas
import org.jetbrains.skia.Paint as SkiaPaint
import org.jetbrains.skia.Rect as SkiaRect

private fun Bitmap.toSkiaImage(): Image {
    val px = IntArray(width * height)
    getPixels(px, 0, width, 0, 0, width, height)
    val bytes = ByteBuffer.allocate(px.size * 4).order(ByteOrder.LITTLE_ENDIAN)
    px.forEach { bytes.putInt(it) }
    return Image.makeRaster(ImageInfo.makeN32(width, height, ColorAlphaType.UNPREMUL), bytes.array(), width * 4)
}

fun Bitmap.asImageBitmap(): ImageBitmap = toSkiaImage().toComposeImageBitmap()

private fun Paint?.toSkia() = SkiaPaint().also { p ->
    if (this == null) return@also
    p.color = color
    p.isAntiAlias = isAntiAlias
    p.mode = when (style) { Paint.Style.STROKE -> PaintMode.STROKE; Paint.Style.FILL_AND_STROKE -> PaintMode.STROKE_AND_FILL; else -> PaintMode.FILL }
    p.strokeWidth = strokeWidth
    if (shadowLayerRadius > 0f) p.imageFilter =
        ImageFilter.makeDropShadow(shadowLayerDx, shadowLayerDy, shadowLayerRadius / 2, shadowLayerRadius / 2, shadowLayerColor)
}

fun SkiaCanvas.drawText(text: String, x: Float, y: Float, paint: Paint) {
    val style = if (paint.typeface?.isBold == true) FontStyle.BOLD else FontStyle.NORMAL
    // The generic sans serif family, which fontconfig gives on every machine; a CJK character
    // picks a typeface that has it (Noto Sans CJK also covers Latin)
    val cjk = text.firstOrNull { it.code >= 0x2E80 }
    val typeface = if (cjk == null) FontMgr.default.matchFamilyStyle("sans-serif", style)
        else FontMgr.default.matchFamilyStyleCharacter(null, style, null, cjk.code)
    val font = Font(typeface, paint.textSize)
    val width = font.measureTextWidth(text)
    val left = when (paint.textAlign) { Paint.Align.CENTER -> x - width / 2; Paint.Align.RIGHT -> x - width; else -> x }
    drawString(text, left, y, font, paint.toSkia())
}

fun SkiaCanvas.drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
    val s = src ?: Rect(0, 0, bitmap.width, bitmap.height)
    drawImageRect(bitmap.toSkiaImage(), SkiaRect.makeLTRB(s.left.toFloat(), s.top.toFloat(), s.right.toFloat(), s.bottom.toFloat()),
        SkiaRect.makeLTRB(dst.left, dst.top, dst.right, dst.bottom), paint.toSkia())
}

fun SkiaCanvas.drawCircle(x: Float, y: Float, radius: Float, paint: Paint) {
    drawCircle(x, y, radius, paint.toSkia())
}
