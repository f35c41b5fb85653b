/*
 * Drives the whole editor dialog through Compose's test rule on one white 400×300 page. The tests
 * tap its labelled buttons and swipe over the preview, which they find by its content description.
 * Edits reach the test through the third argument, which writes each changed page back into pages,
 * and saving sets saved. Each test then checks the page's strokes, stickers, texts or pixels.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.click
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import com.altebex.app.hostContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewEditorTest {
    @get:Rule val rule = createComposeRule()
    private val pages = mutableStateListOf(EditablePage(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.WHITE) }))
    private var saved = false

    private fun open() = rule.hostContent { PreviewEditorDialog(pages, 0, { i, p -> pages[i] = p }, {}, { saved = true }, {}) }
    private fun tap(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()
    private val preview get() = rule.onNodeWithContentDescription("预览")

    /** A point of the preview at fractions of its size */
    private fun at(fx: Float, fy: Float): Offset = preview.fetchSemanticsNode().size.let { Offset(it.width * fx, it.height * fy) }

    @Test fun twoStrokesAreBothKeptInTheSavedPage() {
        open()
        tap("涂鸦")
        val label = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText("颜色").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(label) }
        assertEquals(1f, label.single().layoutInput.style.color.alpha)  // the panel's labels show
        // Two horizontal swipes, at 30% and 70% of the preview's height, each running from 20% to
        // 80% of its width.
        preview.performTouchInput { swipe(at(0.2f, 0.3f), at(0.8f, 0.3f), 300) }
        preview.performTouchInput { swipe(at(0.2f, 0.7f), at(0.8f, 0.7f), 300) }
        tap("完成")
        tap("保存")
        assertTrue(saved)
        assertEquals(2, pages[0].strokes.size)
        val flat = renderPage(pages[0])
        // This assumes the preview shows the whole page at its own proportions: 0.3 and 0.7 of 300
        // are rows 90 and 210, and column 200 is the middle of 80–320. The pen is expected to draw
        // red by default.
        assertEquals(android.graphics.Color.RED, flat.getPixel(200, 90))
        assertEquals(android.graphics.Color.RED, flat.getPixel(200, 210))
    }

    @Test fun stickerIsPlacedInTheMiddle() {
        open()
        tap("贴纸")
        rule.onNode(hasText("😎") and hasClickAction()).performClick()
        // Equality with a StickerObj built from its defaults means the chosen sticker keeps the
        // default place and size.
        assertEquals(listOf(StickerObj("😎")), pages[0].stickers)
    }

    @Test fun typedTextIsSaved() {
        open()
        tap("文字")
        preview.performTouchInput { click(at(0.5f, 0.5f)) }
        // The text field appears only after the tap, so the test waits up to 3 s for a node that
        // accepts text.
        rule.waitUntil(3000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("你好")
        tap("完成")
        assertEquals("你好", pages[0].texts.single().text)
    }

    @Test fun cropToOneToOneMakesASquarePage() {
        open()
        tap("裁剪")
        tap("1:1")
        tap("完成")
        // A 1:1 crop must leave the width equal to the height; the exact size is not checked.
        assertEquals(pages[0].bmp.width, pages[0].bmp.height)
    }

    @Test fun mirrorFlipsAndRotateSwapsWidthAndHeight() {
        // Paints columns 0–99 red on a mutable copy so that a mirror can be seen.
        pages[0] = EditablePage(pages[0].bmp.copy(Bitmap.Config.ARGB_8888, true).apply {
            for (x in 0 until 100) for (y in 0 until 300) setPixel(x, y, android.graphics.Color.RED)
        })
        open()
        tap("裁剪")
        tap("⇋")
        // Mirroring applies at once, with no confirm tap. The red band moves to columns 300–399,
        // so x = 350 is red and x = 50 is white.
        assertEquals(android.graphics.Color.RED, pages[0].bmp.getPixel(350, 150))
        assertEquals(android.graphics.Color.WHITE, pages[0].bmp.getPixel(50, 150))
        tap("↻")
        // A quarter turn swaps the sides, so 400×300 becomes 300×400.
        assertEquals(300 to 400, pages[0].bmp.width to pages[0].bmp.height)
    }
}
