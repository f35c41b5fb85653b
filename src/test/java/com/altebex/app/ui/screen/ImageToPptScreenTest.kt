/*
 * Robolectric Compose tests for the pictures-to-PPT screen. Pictures are loaded through
 * openWithPictures, and slides are built by tapping labelled buttons and by gestures in the
 * placement dialog. The generated deck is read back with Apache POI from the newest HistoryStore
 * record to check the slide count, pictures, text runs, font sizes and anchors. Open and share are
 * checked through the intents the activity starts.
 */
package com.altebex.app.ui.screen

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.altebex.app.data.HistoryStore
import com.altebex.app.openWithPictures
import com.altebex.app.solid
import com.altebex.app.ui.navigation.Routes
import java.io.File
import org.apache.poi.sl.usermodel.TextParagraph
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xslf.usermodel.XSLFPictureShape
import org.apache.poi.xslf.usermodel.XSLFTextShape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImageToPptScreenTest {
    @get:Rule val rule = createComposeRule()
    private val ctx = RuntimeEnvironment.getApplication()

    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())
    /**
     * Polls for up to 10 s for any node whose text contains the given text.
     */
    private fun waitFor(text: String) = rule.waitUntil(10000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun openWith(vararg pictures: Bitmap) = rule.openWithPictures(Routes.IMG_TO_PPT, *pictures)

    /**
     * Taps generate, waits for the done message, checks that the newest history record is a PPT,
     * and opens that file with POI; callers close it through use.
     */
    private fun generate(): XMLSlideShow {
        button("📊 生成PPT文档").performClick()
        waitFor("PPT 已生成")
        val rec = HistoryStore.getAll(ctx).first()
        assertEquals(HistoryStore.TYPE_PPT, rec.type)
        return XMLSlideShow(File(rec.content).inputStream())
    }

    @Test fun twoPicturesAndTwoBackgroundsWithTextGiveFourSlides() {
        val activity = openWith(solid(100, 50, android.graphics.Color.RED), solid(60, 80, android.graphics.Color.BLUE))
        button("🅣 加文字").performClick()  // on the selected second picture, at its default place and size 10
        rule.onNode(hasSetTextAction()).performTextInput("Slide Two")
        button("✅ 完成").performClick()
        // Adds a background slide with its own text; afterwards the count reads 3 pages: the two
        // pictures and this background.
        button("🎨 新背景").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("你好 幻灯片")
        button("添加").performClick()
        waitFor("共 3 页")
        button("🎨 新背景").performClick()  // keeps the text, then gets it confirmed through 加文字
        button("添加").performClick()
        button("🅣 加文字").performClick()
        button("✅ 完成").performClick()
        // Two picture slides and two background slides are expected, each holding exactly one
        // picture shape.
        generate().use { ppt ->
            assertEquals(4, ppt.slides.size)
            assertTrue(ppt.slides.all { s -> s.shapes.count { it is XSLFPictureShape } == 1 })
            // Slide index 2 is the first background, whose text was never edited.
            val centred = ppt.slides[2].shapes.filterIsInstance<XSLFTextShape>().single()
            assertEquals("你好 幻灯片", centred.text)
            // the untouched background text is 12 pt, centred; once confirmed through 加文字 it starts at its
            // point: the 1200 x 675 background fits at 360 / 675 pt a pixel, 640 pt wide from 40 pt, so
            // 40 + 0.5 * 640, and 12 pixels are 6.4 pt
            assertEquals(12.0 to TextParagraph.TextAlign.CENTER, centred.textParagraphs.single().let { it.textRuns.single().fontSize to it.textAlign })
            val edited = ppt.slides[3].shapes.filterIsInstance<XSLFTextShape>().single()
            assertEquals(360.0, edited.anchor.x, 0.01)
            assertEquals(6.4, edited.textParagraphs.single().textRuns.single().fontSize, 0.02)
            assertEquals(TextParagraph.TextAlign.LEFT, edited.textParagraphs.single().textAlign)
            // 720 x 360 pt page: the 60 x 80 picture fits at 4.5 pt a pixel, 270 pt wide from 225 pt;
            // the text starts at its point, 225 + 0.5 * 270, and is 10 pixels, 45 pt, tall
            val text = ppt.slides[1].shapes.filterIsInstance<XSLFTextShape>().single()
            assertEquals(360.0, text.anchor.x, 0.01)
            assertEquals(45.0, text.textParagraphs.single().textRuns.single().fontSize, 0.01)
        }
        button("打开").performClick()
        // 打开 must start an activity whose intent carries the pptx MIME type.
        assertEquals("application/vnd.openxmlformats-officedocument.presentationml.presentation", shadowOf(activity).nextStartedActivity.type)
        button("📤 分享").performClick()
        // Sharing starts a wrapper intent whose EXTRA_INTENT holds the ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test fun textDraggedAfterTheViewIsResetLandsUnderTheFinger() {
        openWith(solid(100, 50, android.graphics.Color.RED))
        button("🅣 加文字").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("T")
        rule.onNode(hasText("✋ 拖动定位", substring = true) and hasClickAction()).performClick()
        // The newest root is the placement dialog's window, so the gestures go to it and not to
        // the screen behind it.
        val dialog = rule.onAllNodes(isRoot()).onLast()
        button("拖文字").performClick()  // one finger pans in the 看图 mode
        // Pans the page 200 px to the right so the view is no longer at its reset state.
        dialog.performTouchInput { swipe(center, center + Offset(200f, 0f), 300) }
        button("看图").performClick()
        repeat(2) {  // a drag on the panned page, then one after 🔍 resets the view, to the middle
            if (it == 1) button("🔍").performClick()
            // Each drag starts 100 px left of centre and ends at half the dialog's width on the
            // centre line; after the last drag, the text must sit at 50%.
            dialog.performTouchInput { swipe(center - Offset(100f, 0f), Offset(width / 2f, center.y), 300) }
        }
        button("完成定位").performClick()
        rule.onNode(hasText("✋ 拖动定位 (50%", substring = true)).assertExists()
    }

    /**
     * The merged picture keeps the widest width, 100, and stacks 50 + 80 + 80 = 210 in height, so
     * the narrower pictures are not scaled up.
     */
    @Test fun mergeMakesOneSlideAsTallAsAll() {
        openWith(solid(100, 50, android.graphics.Color.RED), solid(60, 80, android.graphics.Color.BLUE), solid(80, 80, android.graphics.Color.GREEN))
        // 确定 confirms the merge dialog; the list then holds a single slide.
        button("🔗 拼成一张").performClick()
        button("确定").performClick()
        waitFor("共 1 页")
        generate().use { ppt ->
            val picture = ppt.slides.single().shapes.filterIsInstance<XSLFPictureShape>().single().pictureData
            val bmp = android.graphics.BitmapFactory.decodeByteArray(picture.data, 0, picture.data.size)
            assertEquals(100 to 210, bmp.width to bmp.height)
        }
    }

    @Test fun mergeWithOneSlideShowsTheToast() {
        openWith(solid(100, 50, android.graphics.Color.RED))
        button("🔗 拼成一张").performClick()
        // With only one picture, the merge stops at a toast.
        assertEquals("需要至少2张图片才能拼接", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rule.onAllNodesWithText("拼成一张").fetchSemanticsNodes().size)  // no merge dialog
    }
}
