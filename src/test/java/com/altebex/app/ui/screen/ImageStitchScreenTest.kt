/*
 * Robolectric Compose tests for the image stitching screen. Pictures reach the screen through the
 * Phone stub's queued gallery answers, and the screen is driven by tapping labelled buttons. Each
 * save is read back from the newest HistoryStore record and decoded, so its size and sample pixel
 * colours can be checked. The last test calls MoveBitmapDownAction directly on plain state
 * holders, with no UI.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.altebex.app.asFile
import com.altebex.app.data.HistoryStore
import com.altebex.app.openScreen
import com.altebex.app.solid
import com.altebex.app.ui.navigation.Routes
import com.altebex.app.png
import com.altebex.app.registerFreshAccount
import com.altebex.stubs.Phone
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageStitchScreenTest {
    @get:Rule val rule = createComposeRule()
    private val ctx = RuntimeEnvironment.getApplication()

    private val red = android.graphics.Color.RED
    private val blue = android.graphics.Color.BLUE
    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())

    /** Opens the screen with a 100 x 50 red and a 60 x 80 blue picture from the gallery */
    private fun openWithTwoPictures() {
        registerFreshAccount()
        // Clearing history first makes the newest record read in save() the one this test wrote.
        HistoryStore.clear(ctx)
        rule.openScreen(Routes.IMG_STITCH)
        // Queued before the tap so the gallery pick returns these two files; the wait below polls
        // for up to 5 s for the screen to report both added.
        Phone.answers.add(listOf(solid(100, 50, red).png().asFile("red.png"), solid(60, 80, blue).png().asFile("blue.png")))
        button("🖼 相册").performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("已添加 2 张", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Taps stitch, waits for the saved message, checks that the newest history record is an image,
     * and decodes the file its content names.
     */
    private fun save(): Bitmap {
        button("🖼 拼成长图").performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("长图已保存", substring = true).fetchSemanticsNodes().isNotEmpty() }
        val rec = HistoryStore.getAll(ctx).first()
        assertEquals(HistoryStore.TYPE_IMG, rec.type)
        return BitmapFactory.decodeFile(File(rec.content).path)
    }

    private fun assertColor(expected: Int, bmp: Bitmap, x: Int, y: Int) {
        val p = bmp.getPixel(x, y)
        // Each colour channel may differ from the expected one by less than 40.
        val near = { a: Int, b: Int -> Math.abs(a - b) < 40 }
        assertTrue("pixel ($x,$y) = ${Integer.toHexString(p)}", near(android.graphics.Color.red(p), android.graphics.Color.red(expected)) &&
            near(android.graphics.Color.green(p), android.graphics.Color.green(expected)) && near(android.graphics.Color.blue(p), android.graphics.Color.blue(expected)))
    }

    @Test fun verticalThenHorizontalLongImage() {
        openWithTwoPictures()
        val v = save()
        // Stacked, the width is the wider picture, 100, and the height is 50 + 80 = 130; red fills
        // rows 0 to 49 and blue the rows below.
        assertEquals(100 to 130, v.width to v.height)
        assertColor(red, v, 50, 25)
        assertColor(blue, v, 50, 90)

        // The 纵向 button switches to side by side: the width becomes 100 + 60 = 160 and the height
        // the taller picture, 80.
        button("纵向").performClick()
        val h = save()
        assertEquals(160 to 80, h.width to h.height)
        assertColor(red, h, 50, 40)
        assertColor(blue, h, 130, 40)
    }

    @Test fun stripRotatesReordersAndRemoves() {
        openWithTwoPictures()
        // Clickable nodes that are not text fields and carry no text at all, which here are the
        // thumbnails.
        val thumbnails = rule.onAllNodes(hasClickAction() and !hasSetTextAction() and !hasText("", substring = true))
        thumbnails[0].performClick()  // red turns to 50 x 100
        rule.onAllNodesWithText("▶")[0].performClick()  // blue first
        // Red is now rotated to 50 x 100 and placed below blue: the width is max(60, 50) = 60 and
        // the height 80 + 100 = 180.
        val moved = save()
        assertEquals(60 to 180, moved.width to moved.height)
        assertColor(blue, moved, 30, 40)
        assertColor(red, moved, 30, 130)

        // Removes the first picture, blue, leaving only the rotated 50 x 100 red.
        rule.onAllNodesWithText("✕")[0].performClick()
        rule.onNodeWithText("打开").assertDoesNotExist()
        assertEquals(50 to 100, save().let { it.width to it.height })
    }

    @Test fun captionIsDrawnAtItsPosition() {
        registerFreshAccount()
        rule.openScreen(Routes.IMG_STITCH)
        Phone.answers.add(listOf(solid(400, 400, android.graphics.Color.BLACK).png().asFile("black.png")))
        button("🖼 相册").performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("已添加 1 张", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("HELLO")
        button("顶部").performClick()
        val img = save()
        // Counts the pixels with red above 200 in rows y0 until y1, across the full 400 px width
        // of the black picture.
        val light = { y0: Int, y1: Int -> (y0 until y1).sumOf { y -> (0 until 400).count { x -> android.graphics.Color.red(img.getPixel(x, y)) > 200 } } }
        // A top caption lights more than 100 pixels in rows 20 to 59 and none in the bottom
        // quarter.
        assertTrue(light(20, 60) > 100)
        assertEquals(0, light(300, 400))
    }

    @Test fun previewWithoutPicturesShowsTheMessage() {
        registerFreshAccount()
        rule.openScreen(Routes.IMG_STITCH)
        button("👁 预览").performClick()
        rule.onNodeWithText("请先添加图片").assertExists()
        rule.onNodeWithText("预览").assertDoesNotExist()
    }

    @Test fun moveDownAtTheLastPictureChangesNothing() {
        val pictures = listOf(solid(1, 1, red), solid(1, 1, blue))
        val state = mutableStateOf(pictures)
        val file = mutableStateOf<File?>(File("x"))
        // Index 1 is the last picture, so moving it down leaves the list as it was.
        MoveBitmapDownAction(1, state, file, mutableStateOf(null))()
        assertEquals(pictures, state.value)
        // Moving index 0 down swaps the two pictures and clears the file state to null.
        MoveBitmapDownAction(0, state, file, mutableStateOf(null))()
        assertEquals(pictures.reversed(), state.value)
        assertEquals(null, file.value)
    }
}
