/*
 * Robolectric Compose tests for the OCR camera screen. A two-line text picture is fed in through
 * the Phone stub, as a gallery pick or as a camera photo. Text boxes are selected by tapping the
 * fitted picture or with select all. The recognised text is checked on screen, in the Download
 * folder, in HistoryStore and in the share intent. One test points the altebex.server system
 * property at a closed local port.
 */
package com.altebex.app.ui.screen

import android.Manifest
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.altebex.app.asFile
import com.altebex.app.data.HistoryStore
import com.altebex.app.openScreen
import com.altebex.app.ui.navigation.Routes
import com.altebex.app.png
import com.altebex.app.registerFreshAccount
import com.altebex.app.textBitmap
import com.altebex.stubs.Phone
import java.io.File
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
class OcrCameraScreenTest {
    @get:Rule val rule = createComposeRule()
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use renders and writes the picture file again.
     */
    private val twoLines get() = textBitmap("HELLO WORLD", "Scanner 2024").png().asFile("text.png")

    /**
     * Unlike the substring waits in the other screen tests, this one needs a node whose whole text
     * equals the given text, and waits for up to 20 s.
     */
    private fun waitFor(text: String) = rule.waitUntil(20000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())

    @Test fun galleryPictureBoxesToggleSelectAndConfirm() {
        registerFreshAccount()
        rule.openScreen(Routes.OCR_CAMERA)
        Phone.answers.add(listOf(twoLines))
        button("🖼 相册").performClick()
        waitFor("✅ 确定选中的文字（0 行）")

        // The first line sits around (150, 75) of the 900 x 232 picture, which is fitted into the view.
        val view = rule.onNodeWithContentDescription("识别图片").fetchSemanticsNode().size
        // The picture is letterboxed: it is scaled by the smaller ratio so all 900 x 232 pixels
        // fit, then offset by half the spare space on each axis.
        val fit = minOf(view.width / 900f, view.height / 232f)
        val at = Offset((view.width - 900 * fit) / 2 + 150 * fit, (view.height - 232 * fit) / 2 + 75 * fit)
        rule.onNodeWithContentDescription("识别图片").performTouchInput { click(at) }
        waitFor("✅ 确定选中的文字（1 行）")
        // 全选 selects both lines, and 取消全选 clears them.
        button("全选").performClick()
        waitFor("✅ 确定选中的文字（2 行）")
        button("取消全选").performClick()
        waitFor("✅ 确定选中的文字（0 行）")
        // Taps the first line again and confirms it; its text must then show.
        rule.onNodeWithContentDescription("识别图片").performTouchInput { click(at) }
        button("✅ 确定选中的文字（1 行）").performClick()
        waitFor("HELLO WORLD")
    }

    @Test fun cameraPhotoRecognisedAllSavedInHistoryAndShared() {
        registerFreshAccount()
        HistoryStore.clear(ctx)
        val activity = rule.openScreen(Routes.OCR_CAMERA)
        Phone.answers.add(listOf(twoLines))
        button("📷 拍照").performClick()
        waitFor("✅ 确定选中的文字（0 行）")
        // Taking the photo must have left the camera permission granted.
        assertTrue(Manifest.permission.CAMERA in Phone.granted)
        // No ocr_ temporary file remains in the cache after the photo is used.
        assertTrue(ctx.cacheDir.listFiles()!!.none { it.name.startsWith("ocr_") })

        button("🌐 识别全部文字").performClick()
        waitFor("HELLO WORLD\nScanner 2024")
        // The recognised text is also written as the only file under Download/逍遥工具 of the stubbed
        // storage.
        val saved = File(Phone.storage, "Download/逍遥工具").listFiles()!!.single()
        assertEquals("HELLO WORLD\nScanner 2024", saved.readText())
        assertEquals("识别完成，已保存到手机下载：Download/逍遥工具/${saved.name}", ShadowToast.getTextOfLatestToast())
        val rec = HistoryStore.getAll(ctx).first()
        assertEquals(HistoryStore.TYPE_OCR to "HELLO WORLD\nScanner 2024", rec.type to rec.content)

        button("📤 分享").performClick()
        // Sharing goes through a wrapper intent whose EXTRA_INTENT carries the text.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("HELLO WORLD\nScanner 2024", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun pictureWithoutTextShowsTheMessage() {
        registerFreshAccount()
        rule.openScreen(Routes.OCR_CAMERA)
        Phone.answers.add(listOf(textBitmap().png().asFile("blank.png")))
        button("🖼 相册").performClick()
        // A blank picture yields no text boxes, and recognising the whole picture reports no text.
        waitFor("未识别到文字区域。请换一张更清晰的图。")
        button("🌐 识别全部文字").performClick()
        rule.waitUntil(20000) { rule.onAllNodes(hasText("未识别到文字。", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun networkFailureShowsTheMessage() {
        registerFreshAccount()
        rule.openScreen(Routes.OCR_CAMERA)
        Phone.answers.add(listOf(twoLines))
        button("🖼 相册").performClick()
        waitFor("✅ 确定选中的文字（0 行）")
        val url = System.getProperty("altebex.server")
        // Port 1 on loopback is expected to refuse the connection; finally restores the address
        // for later tests.
        System.setProperty("altebex.server", "http://127.0.0.1:1")
        try {
            button("🌐 识别全部文字").performClick()
            waitFor("无法连接服务器，请检查网络后重试")
        } finally {
            System.setProperty("altebex.server", url)
        }
    }
}
