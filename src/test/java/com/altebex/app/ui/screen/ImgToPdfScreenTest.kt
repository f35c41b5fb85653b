/*
 * Robolectric Compose tests for the pictures-to-PDF screen. Pages are loaded through
 * openWithPictures, then reordered, deleted, cropped, given text or doodled on through buttons and
 * gestures. The PDF written on conversion is loaded with PDFBox from the newest HistoryStore
 * record to check page sizes, extracted text and rendered pixels. One test checks the placement
 * marker on a screen capture, and the last one calls MovePageUp and MovePageDown directly on plain
 * state holders.
 */
package com.altebex.app.ui.screen

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.pinch
import androidx.compose.ui.graphics.toPixelMap
import com.altebex.app.data.HistoryStore
import com.altebex.app.openWithPictures
import com.altebex.app.solid
import com.altebex.app.ui.navigation.Routes
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImgToPdfScreenTest {
    @get:Rule val rule = createComposeRule()
    private val ctx = RuntimeEnvironment.getApplication()

    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())
    /**
     * Polls for up to 10 s for any node whose text contains the given text.
     */
    private fun waitFor(text: String) = rule.waitUntil(10000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun openWith(vararg pictures: Bitmap) = rule.openWithPictures(Routes.IMG_TO_PDF, *pictures)

    /** 确定转换, then the pages' sizes in the written PDF and its text */
    private fun convert(): Pair<List<Pair<Int, Int>>, String> {
        button("📄 确定转换（生成PDF）").performClick()
        waitFor("PDF 已生成")
        val rec = HistoryStore.getAll(ctx).first()
        assertEquals(HistoryStore.TYPE_PDF, rec.type)
        // Page sizes are the media boxes truncated to whole points; use closes the document once
        // both results are read.
        return Loader.loadPDF(File(rec.content)).use { doc ->
            doc.pages.map { it.mediaBox.width.toInt() to it.mediaBox.height.toInt() } to PDFTextStripper().getText(doc)
        }
    }

    @Test fun threePagesReorderedAndOneDeletedGiveTwoPages() {
        // The pages start as red 100 x 50, green 60 x 80 and blue 80 x 80.
        openWith(solid(100, 50, android.graphics.Color.RED), solid(60, 80, android.graphics.Color.GREEN), solid(80, 80, android.graphics.Color.BLUE))
        button("◀ 前移").performClick()  // the last added page, blue, moves before green
        // After the move the order is red, blue, green; selecting page 1, red, and deleting it
        // leaves blue then green, each page sized as its picture.
        rule.onNodeWithContentDescription("第1页").performClick()
        button("🗑 删除此页").performClick()
        assertEquals(listOf(80 to 80, 60 to 80), convert().first)
    }

    @Test fun fixedRatioCropMakesTheSelectedPageSquare() {
        openWith(solid(200, 100, android.graphics.Color.RED))
        button("✂️ 裁剪").performClick()
        button("固定比例").performClick()
        // A 1:1 box on the 200 x 100 page keeps a 100 x 100 square.
        button("1:1").performClick()
        button("✂️ 确认裁剪（保留框内内容并重排）").performClick()
        assertEquals(listOf(100 to 100), convert().first)
    }

    @Test fun cropAfterTheZoomIsResetSelectsOnTheFittedPage() {
        openWith(solid(200, 100, android.graphics.Color.RED))
        button("✂️ 裁剪").performClick()
        // The newest root is the crop dialog's window, where the gestures below are sent.
        val dialog = rule.onAllNodes(isRoot()).onLast()
        button("👁️ 看图").performClick()  // two fingers zoom in the 看图 mode
        // The fingers move apart, from 40 to 120 px on either side of centre, which zooms in.
        dialog.performTouchInput { pinch(center - Offset(40f, 0f), center - Offset(120f, 0f), center + Offset(40f, 0f), center + Offset(120f, 0f)) }
        button("✏️ 编辑").performClick()
        repeat(2) {  // a box on the zoomed page, then one after 缩放复位
            if (it == 1) button("↺ 缩放复位").performClick()
            // Each swipe drags a 400 x 200 px box out from the centre; the converted page must
            // reflect only the box drawn after the reset.
            dialog.performTouchInput { swipe(center, center + Offset(400f, 200f), 300) }
        }
        button("✂️ 确认裁剪（保留框内内容并重排）").performClick()
        // 400 x 200 of the page fitted to 1024 x 512, less the touch slop, is about 75 x 37 of its 200 x 100
        val (w, h) = convert().first.single()
        assertTrue("$w x $h", w in 70..80 && h in 33..40)
    }

    @Test fun placedTextIsTextInThePdfAndTheFileOpensAndShares() {
        val activity = openWith(solid(400, 300, android.graphics.Color.WHITE))
        button("🅣 加文字").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("你好 PDF")
        // 确定 moves on to the placement step, whose 完成定位 button the wait below looks for.
        button("确定").performClick()
        waitFor("完成定位")
        button("✅ 完成定位").performClick()
        // PDFTextStripper finding the string shows it was written into the PDF as text.
        assertTrue(convert().second.contains("你好 PDF"))

        button("查看").performClick()
        // 查看 must start an activity typed application/pdf, and sharing wraps an ACTION_SEND intent
        // in EXTRA_INTENT.
        assertEquals("application/pdf", shadowOf(activity).nextStartedActivity.type)
        button("📤 分享").performClick()
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test fun zoomedPlacementDrawsTheMarkerUnderTheFinger() {
        openWith(solid(400, 300, android.graphics.Color.WHITE))
        button("🅣 加文字").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("A")
        button("确定").performClick()
        waitFor("完成定位")
        // Gestures go to the newest root, the placement dialog's window.
        val dialog = rule.onAllNodes(isRoot()).onLast()
        button("✏️ 标注").performClick()  // two fingers zoom in the ✋ mode
        dialog.performTouchInput { pinch(center - Offset(40f, 0f), center - Offset(120f, 0f), center + Offset(40f, 0f), center + Offset(120f, 0f)) }
        button("✋ 拖动").performClick()
        for (step in listOf(Offset(30f, 20f), Offset(-30f, -20f))) {  // zoomed, then after ⛶ resets the zoom
            var finger = Offset.Zero
            // center is only readable inside the touch scope, so the end point is copied out for
            // the pixel check.
            dialog.performTouchInput { finger = center + step; swipe(center, finger, 300) }
            rule.waitForIdle()
            // Reads the captured pixel right under the point where the finger stopped.
            val px = dialog.captureToImage().toPixelMap()[finger.x.toInt(), finger.y.toInt()]
            assertTrue("$step $px", px.red > 0.8f && px.green in 0.2f..0.5f && px.blue < 0.3f)  // the orange marker
            // Resets the zoom before the second drag.
            button("⛶").performClick()
        }
    }

    @Test fun previewEditorSaveWritesTheEditsIntoThePage() {
        openWith(solid(400, 300, android.graphics.Color.WHITE))
        button("预览编辑").performClick()
        button("涂鸦").performClick()
        val preview = rule.onNodeWithContentDescription("预览")
        val size = preview.fetchSemanticsNode().size
        // Draws a horizontal stroke across the middle of the preview, from 10% to 90% of its
        // width.
        preview.performTouchInput { swipe(Offset(size.width * 0.1f, size.height * 0.5f), Offset(size.width * 0.9f, size.height * 0.5f), 300) }
        button("完成").performClick()
        button("保存").performClick()
        button("📄 确定转换（生成PDF）").performClick()
        waitFor("PDF 已生成")
        // Renders the first page of the written PDF so its centre pixel can be checked for the
        // strong red of the stroke.
        val page = Loader.loadPDF(File(HistoryStore.getAll(ctx).first().content)).use { PDFRenderer(it).renderImage(0) }
        val mid = java.awt.Color(page.getRGB(page.width / 2, page.height / 2))
        assertTrue("$mid", mid.red > 200 && mid.green < 80 && mid.blue < 80)
    }

    @Test fun movesAtEitherEndOrWithoutSelectionChangeNothing() {
        val pages = listOf(PdfPage(solid(1, 1, 0)), PdfPage(solid(2, 2, 0)))
        val state = mutableStateOf(pages)
        val file = mutableStateOf<File?>(File("x"))
        // Pairs each selected index with a move that cannot apply: up from the first page, down
        // from the last, and both with no selection, -1.
        for ((index, move) in listOf(0 to MovePageUp(state, mutableStateOf(0), file), 1 to MovePageDown(state, mutableStateOf(1), file),
            -1 to MovePageUp(state, mutableStateOf(-1), file), -1 to MovePageDown(state, mutableStateOf(-1), file))) {
            move()
            assertEquals("at $index", pages, state.value)
        }
        // The file state keeps its value, since nothing moved.
        assertEquals(File("x"), file.value)
    }
}
