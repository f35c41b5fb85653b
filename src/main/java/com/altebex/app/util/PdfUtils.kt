package com.altebex.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import com.altebex.app.data.HistoryStore
import com.altebex.app.ui.screen.PdfPage
import java.io.ByteArrayOutputStream
import java.io.File
import org.apache.fontbox.ttf.TrueTypeCollection
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory

object PdfUtils {

    /** 图片最长边上限（拍照/相册通用） */
    private const val MAX_SIDE = 2048

    fun loadBitmapCapped(context: Context, uri: Uri): Bitmap? = loadBitmap(context, uri, MAX_SIDE)

    /** 读取图片：按最长边 maxSide 缩放，并按 EXIF 方向转正；读取失败返回 null */
    fun loadBitmap(context: Context, uri: Uri, maxSide: Int): Bitmap? {
        val cr = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val bmp = cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) } ?: return null
        val degrees = when (cr.openInputStream(uri)?.use { ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) }) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        val scale = minOf(1f, maxSide.toFloat() / maxOf(bmp.width, bmp.height))
        if (degrees == 0f && scale == 1f) return bmp
        val m = Matrix().apply { postScale(scale, scale); postRotate(degrees) }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
    }

    /** 图片转 JPEG 字节（上传识别用） */
    fun bitmapToBytes(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    /** 可嵌入 PDF 的中文 TrueType 字体（手机与桌面常见位置） */
    private val CJK_FONTS = listOf(
        "/system/fonts/DroidSansFallbackFull.ttf", "/system/fonts/DroidSansFallback.ttf",
        "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc", "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc",
        "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf", "/usr/share/fonts/truetype/arphic/uming.ttc"
    )

    private fun cjkFont(doc: PDDocument): PDFont? {
        val file = CJK_FONTS.map(::File).firstOrNull { it.exists() } ?: return null
        if (file.extension != "ttc") return PDType0Font.load(doc, file)
        var first: org.apache.fontbox.ttf.TrueTypeFont? = null
        TrueTypeCollection(file).processAllFonts { if (first == null) first = it }
        return PDType0Font.load(doc, first!!, true)
    }

    /**
     * 图片转 PDF：每个 PdfPage 一页，页面大小即图片大小；页上文字按颜色、字号（页高比例）、
     * 位置（水平居中于锚点，锚点为基线）写成可选中的文字。保存到应用目录并记入历史。
     */
    fun imagesToPdf(context: Context, pages: List<PdfPage>, name: String): File? = try {
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        val file = File(dir, "$name.pdf")
        PDDocument().use { doc ->
            val font = if (pages.any { it.text.isNotBlank() }) cjkFont(doc) else null
            for (p in pages) {
                val w = p.bmp.width.toFloat()
                val h = p.bmp.height.toFloat()
                val page = PDPage(PDRectangle(w, h)).also { doc.addPage(it) }
                val image = JPEGFactory.createFromByteArray(doc, bitmapToBytes(p.bmp))
                PDPageContentStream(doc, page).use { cs ->
                    cs.drawImage(image, 0f, 0f, w, h)
                    if (p.text.isNotBlank() && font != null) {
                        val size = p.textSize * h
                        val tw = font.getStringWidth(p.text) / 1000 * size
                        cs.beginText()
                        cs.setFont(font, size)
                        cs.setNonStrokingColor(android.graphics.Color.red(p.textColor) / 255f,
                            android.graphics.Color.green(p.textColor) / 255f, android.graphics.Color.blue(p.textColor) / 255f)
                        cs.newLineAtOffset(p.textX * w - tw / 2, h - p.textY * h)
                        cs.showText(p.text)
                        cs.endText()
                    }
                }
            }
            doc.save(file)
        }
        HistoryStore.add(context, HistoryStore.TYPE_PDF, file.name, file.absolutePath)
        file
    } catch (e: Exception) {
        null
    }
}
