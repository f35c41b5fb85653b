/*
 * Opens the History screen through the bottom bar with two records prepared, a PDF file and an OCR
 * text, and checks order, opening, sharing, copying, renaming, deleting and clearing. The PDF is a
 * small real file whose text is read back through the content URIs in the intents; started
 * activities and toasts are read from Robolectric shadows.
 */
package com.altebex.app.ui.screen

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.altebex.app.data.HistoryStore
import com.altebex.app.openScreen
import com.altebex.app.ui.navigation.Routes
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    @get:Rule val rule = createComposeRule()
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var pdf: File

    /**
     * The OCR record is added last, so it is the newest and is listed first.
     */
    @Before fun records() {
        HistoryStore.clear(ctx)
        // Its known text is read back through the URI in each intent to show that the URI points
        // at this file.
        pdf = File(ctx.getExternalFilesDir(null), "扫描.pdf").apply { writeText("%PDF-1.4 test") }
        HistoryStore.add(ctx, HistoryStore.TYPE_PDF, pdf.name, pdf.absolutePath)
        HistoryStore.add(ctx, HistoryStore.TYPE_OCR, "识别_1", "识别出的文字")
    }

    private fun open(): ComponentActivity = rule.openScreen(Routes.HISTORY)
    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())
    /**
     * Each call takes the next activity started, so one open or share is checked per call, in
     * order.
     */
    private fun ComponentActivity.started(): Intent = shadowOf(this).nextStartedActivity

    @Test fun listsNewestFirstAndOpensAFile() {
        val activity = open()
        // Each row carries one delete icon, so counting icons counts rows.
        val rows = rule.onAllNodesWithContentDescription("删除").fetchSemanticsNodes()
        assertEquals(2, rows.size)
        // Compares top edges: the newer OCR row must sit above the PDF row.
        assertTrue(rule.onNodeWithText("识别_1").fetchSemanticsNode().boundsInRoot.top < rule.onNodeWithText("扫描.pdf").fetchSemanticsNode().boundsInRoot.top)
        // Tapping a row brings up the actions used below.
        rule.onNodeWithText("扫描.pdf").performClick()
        button("打开").performClick()
        val intent = activity.started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        assertEquals("%PDF-1.4 test", ctx.contentResolver.openInputStream(intent.data!!)!!.reader().readText())
    }

    @Test fun sharesAFileAndAText() {
        val activity = open()
        rule.onNodeWithText("扫描.pdf").performClick()
        button("分享").performClick()
        val file = activity.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", file.type)
        // For a file the shared intent carries a stream URI, read back the same way as for open.
        assertEquals("%PDF-1.4 test", ctx.contentResolver.openInputStream(file.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.reader().readText())
        // Closes the details before the next row is tapped.
        button("关闭").performClick()

        rule.onNodeWithText("识别_1").performClick()
        button("分享").performClick()
        val text = activity.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", text.type)
        // A text record is shared as the text itself, not as a file.
        assertEquals("识别出的文字", text.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun copiesAnOcrText() {
        val activity = open()
        rule.onNodeWithText("识别_1").performClick()
        button("复制").performClick()
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
        val clipboard = activity.getSystemService(android.content.ClipboardManager::class.java)!!
        assertEquals("识别出的文字", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test fun renameClosesTheDialogAndRenamesTheFile() {
        open()
        rule.onNodeWithText("扫描.pdf").performClick()
        button("重命名").performClick()
        // The field is cleared first so only the new base name is entered; the store adds the .pdf
        // extension.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("报告")
        button("确定").performClick()
        rule.onNodeWithText("重命名文件").assertDoesNotExist()
        assertEquals(2, rule.onAllNodesWithText("报告.pdf").fetchSemanticsNodes().size)  // the row and the details
        // The file on disk was renamed in the same folder, with the extension kept.
        assertTrue(File(pdf.parentFile, "报告.pdf").exists())
    }

    @Test fun renameToATakenNameShowsTheError() {
        // A record named 旧.pdf, with no file behind it, is enough to make 旧 clash once .pdf is
        // added.
        HistoryStore.add(ctx, HistoryStore.TYPE_PDF, "旧.pdf")
        open()
        rule.onNodeWithText("扫描.pdf").performClick()
        button("重命名").performClick()
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("旧")
        button("确定").performClick()
        // On a clash the dialog stays open and shows the store's error.
        rule.onNodeWithText("重命名文件").assertExists()
        rule.onNode(hasText("已存在同名文件", substring = true)).assertExists()
    }

    @Test fun deletesOneRecord() {
        open()
        // The first icon belongs to the newest row, the OCR record.
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        rule.onNodeWithText("识别_1").assertDoesNotExist()
        rule.onNodeWithText("扫描.pdf").assertExists()
        assertEquals(1, HistoryStore.getAll(ctx).size)
    }

    @Test fun clearsAllAfterConfirming() {
        open()
        button("清空").performClick()
        rule.onNodeWithText("清空全部历史？").assertExists()
        // Once the confirm dialog is open, two clickable nodes read 清空; the second one is tapped.
        rule.onAllNodes(hasText("清空") and hasClickAction())[1].performClick()
        rule.onNodeWithText("还没有识别/转换记录").assertExists()
        assertTrue(HistoryStore.getAll(ctx).isEmpty())
    }
}
