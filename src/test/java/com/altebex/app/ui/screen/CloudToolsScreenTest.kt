/*
 * Runs the table, PDF to Word and Word to PDF screens end to end: a fresh account, files queued in
 * Phone.answers, the picker button tapped, and the result read back from the newest History record
 * with POI or PDFBox. Open and share are checked through the intents the activity starts. Two more
 * tests cover the login and trial gate and a failed conversion.
 */
package com.altebex.app.ui.screen

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.altebex.app.asFile
import com.altebex.app.data.HistoryStore
import com.altebex.app.data.MemberManager
import com.altebex.app.docxOf
import com.altebex.app.openScreen
import com.altebex.app.ui.navigation.Routes
import com.altebex.app.pdfOf
import com.altebex.app.png
import com.altebex.app.registerFreshAccount
import com.altebex.app.startTestServer
import com.altebex.app.tableBitmap
import com.altebex.stubs.Phone
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CloudToolsScreenTest {
    @get:Rule val rule = createComposeRule()
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * 20 s, longer than the other screen tests wait, since each wait here covers a round trip to
     * the StubServer and a conversion.
     */
    private fun waitFor(text: String) = rule.waitUntil(20000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())

    /** The newest History record of that type, and its file */
    private fun newest(type: String): File {
        // getAll lists newest first, so the first record is the one the conversion just added; its
        // content holds the file path.
        val rec = HistoryStore.getAll(ctx).first()
        assertEquals(type, rec.type)
        return File(rec.content)
    }

    @Test fun tablePhotoBecomesExcelAndOpensAndShares() {
        registerFreshAccount()
        HistoryStore.clear(ctx)
        val activity = rule.openScreen(Routes.TABLE_EXCEL)
        // Queued before the tap so the picker has a file to return.
        Phone.answers.add(listOf(tableBitmap().png().asFile("table.png")))
        button("🖼 选择图片").performClick()
        rule.waitUntil(5000) { rule.onAllNodes(hasText("确定识别") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        button("确定识别").performClick()
        waitFor("Excel 已生成")
        // The drawn grid must come back as two rows of text cells in the same order, with 30 as a
        // string.
        XSSFWorkbook(newest(HistoryStore.TYPE_EXCEL)).use { wb ->
            assertEquals(listOf(listOf("Name", "Age"), listOf("Alice", "30")), wb.getSheetAt(0).map { row -> row.map { it.stringCellValue } })
        }
        // One table conversion spends one trial use.
        assertEquals(1, MemberManager.trialUsed())

        button("打开").performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", view.type)
        button("分享").performClick()
        // Share starts a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
    }

    @Test fun pdfBecomesWord() {
        registerFreshAccount()
        rule.openScreen(Routes.PDF_TO_WORD)
        Phone.answers.add(listOf(pdfOf("Quarterly report", "Second page text").asFile("report.pdf")))
        button("🔎 搜索本机 PDF 文件").performClick()
        waitFor("📄 report.pdf")
        // The trial use is already counted once the file is picked, before the conversion is
        // confirmed.
        assertEquals(1, MemberManager.trialUsed())
        button("确定转换").performClick()
        waitFor("Word 已生成")
        val text = XWPFDocument(newest(HistoryStore.TYPE_WORD).inputStream()).use { d -> d.paragraphs.joinToString("\n") { it.text } }
        assertTrue(text, text.contains("Quarterly report") && text.contains("Second page text"))
    }

    @Test fun wordBecomesPdf() {
        registerFreshAccount()
        rule.openScreen(Routes.WORD_TO_PDF)
        // Chinese text is included to check that it survives into the PDF's text layer.
        Phone.answers.add(listOf(docxOf("扫描工具箱 转换测试", "Hello PDF 2024").asFile("notes.docx")))
        button("🔎 选择本机 Word 文件").performClick()
        waitFor("📄 notes.docx")
        button("确定转换").performClick()
        waitFor("PDF 已生成")
        val text = Loader.loadPDF(newest(HistoryStore.TYPE_PDF)).use { PDFTextStripper().getText(it) }
        assertTrue(text, text.contains("扫描工具箱 转换测试") && text.contains("Hello PDF 2024"))
    }

    @Test fun gateShowsLoginWhenLoggedOutAndQrWhenUsedUp() {
        startTestServer()
        MemberManager.init(ctx)
        MemberManager.clearMember()
        rule.openScreen(Routes.PDF_TO_WORD)
        button("🔎 搜索本机 PDF 文件").performClick()
        waitFor("登录账号")

        registerFreshAccount()
        // Spends every trial use directly, so the next tap on the picker meets the exhausted
        // state.
        runBlocking { repeat(MemberManager.TRIAL_LIMIT) { MemberManager.gateFeature() } }
        // Closes the login dialog left open by the first tap.
        button("取消").performClick()
        button("🔎 搜索本机 PDF 文件").performClick()
        waitFor("试用次数已用完，请联系作者解除限制！")
    }

    @Test fun failedConversionShowsTheMessage() {
        registerFreshAccount()
        rule.openScreen(Routes.PDF_TO_WORD)
        Phone.answers.add(listOf("not a pdf".toByteArray().asFile("broken.pdf")))
        button("🔎 搜索本机 PDF 文件").performClick()
        waitFor("📄 broken.pdf")
        button("确定转换").performClick()
        waitFor("转换失败，请重试")
        // A failed conversion leaves no result, so no open button is shown.
        rule.onNodeWithText("打开").assertDoesNotExist()
    }
}
