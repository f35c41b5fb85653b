package com.altebex.app.data

import com.altebex.app.png
import com.altebex.app.startTestServer
import com.altebex.app.textBitmap
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CloudApiTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        startTestServer()
        MemberManager.init(ctx)
    }

    @Test fun ocrApiReadsTheDrawnLines() = runBlocking {
        assertEquals(listOf("HELLO WORLD", "Scanner 2024"), OcrApi.recognize(textBitmap("HELLO WORLD", "Scanner 2024").png()))
    }

    @Test fun tableToExcelPutsWordsInCells() = runBlocking {
        val bmp = Bitmap.createBitmap(800, 260, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)
        val p = Paint().apply { color = Color.BLACK; textSize = 48f; isAntiAlias = true; strokeWidth = 3f }
        for (y in listOf(20f, 130f, 240f)) c.drawLine(20f, y, 780f, y, p)
        for (x in listOf(20f, 400f, 780f)) c.drawLine(x, 20f, x, 240f, p)
        c.drawText("Name", 50f, 95f, p); c.drawText("Age", 430f, 95f, p)
        c.drawText("Alice", 50f, 205f, p); c.drawText("30", 430f, 205f, p)

        val file = CloudApi.tableToExcel(ctx, bmp.png(), "表格_1")!!
        XSSFWorkbook(file).use { wb ->
            val rows = wb.getSheetAt(0).map { row -> row.map { it.stringCellValue } }
            assertEquals(listOf(listOf("Name", "Age"), listOf("Alice", "30")), rows)
        }
    }

    @Test fun pdfToWordKeepsTheText() = runBlocking {
        val pdf = PDDocument().use { doc ->
            for (text in listOf("Quarterly report", "Second page text")) {
                val page = PDPage().also { doc.addPage(it) }
                PDPageContentStream(doc, page).use {
                    it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 14f)
                    it.newLineAtOffset(72f, 700f); it.showText(text); it.endText()
                }
            }
            ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
        }
        val file = CloudApi.pdfToWord(ctx, pdf, "转换结果_1")!!
        val text = XWPFDocument(file.inputStream()).use { d -> d.paragraphs.joinToString("\n") { it.text } }
        assertTrue(text, text.contains("Quarterly report") && text.contains("Second page text"))
    }

    @Test fun wordToPdfKeepsChineseAndLatinText() = runBlocking {
        val docx = XWPFDocument().use { d ->
            d.createParagraph().createRun().setText("扫描工具箱 转换测试")
            d.createParagraph().createRun().setText("Hello PDF 2024")
            ByteArrayOutputStream().also { d.write(it) }.toByteArray()
        }
        val file = CloudApi.wordToPdf(ctx, docx, "转换结果_2")!!
        val text = Loader.loadPDF(file).use { PDFTextStripper().getText(it) }
        assertTrue(text, text.contains("扫描工具箱 转换测试") && text.contains("Hello PDF 2024"))
    }
}
