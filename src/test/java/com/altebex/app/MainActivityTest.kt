/*
 * Drives the whole app from MainActivity under Robolectric: each test starts it with startApp,
 * finds nodes by their visible text and taps only nodes that carry a click action. One test checks
 * the start itself (crash log sent off, member state fetched, Home tiles shown), one walks the
 * bottom bar, and one opens each Home tile and comes back. Server calls go to the StubServer that
 * startTestServer or registerFreshAccount starts.
 */
package com.altebex.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.altebex.app.data.MemberManager
import com.altebex.app.ui.navigation.Routes
import com.altebex.app.util.CrashLogger
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createComposeRule()
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Polls for up to 8 s until at least one node shows the text, and fails the test on timeout.
     */
    private fun waitFor(text: String) = rule.waitUntil(8000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * The match must be exactly one clickable node, so a label that also appears as plain text
     * still resolves to its button.
     */
    private fun tap(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()

    @Test fun startUploadsCrashLogsFetchesMemberStateAndShowsHome() {
        registerFreshAccount()
        // Lowered so the wait below can only pass once the app's own start has fetched the state
        // again.
        MemberManager.serverHasState = false
        CrashLogger.write(ctx, IllegalStateException("crash of the last run"))
        rule.startApp()
        // Passes once the crash folder under filesDir is missing or empty, so the log written
        // above was taken away, and the member state has come back from the server.
        rule.waitUntil(8000) { File(ctx.filesDir, "crash").listFiles().isNullOrEmpty() && MemberManager.hasServerState() }
        rule.onNodeWithText("逍遥工具").assertExists()
        // Each Home tile label must match exactly one clickable node; History and Profile are left
        // out because they are bottom bar items.
        assertTrue(tapFor.filterKeys { it != Routes.HISTORY && it != Routes.PROFILE }.values.all {
            rule.onAllNodes(hasText(it) and hasClickAction()).fetchSemanticsNodes().size == 1
        })
    }

    @Test fun bottomBarReachesHistoryAndProfileAndBack() {
        startTestServer()
        rule.startApp()
        tap("历史")
        waitFor("历史记录")
        tap("我的")
        waitFor("激活会员")
        tap("首页")
        waitFor("拍什么，都能变成 Word、Excel、PDF")
    }

    @Test fun eachHomeTileReachesItsTool() {
        startTestServer()
        MemberManager.init(ctx)
        MemberManager.clearMember()
        rule.startApp()
        // A text only that tool shows, and the way back (Table to Excel comes last: its back is an icon)
        val tools = listOf(
            Routes.OCR_CAMERA to ("拍照或从相册选择图片，识别其中的文字" to "‹ 返回"), Routes.IMG_TO_PPT to ("🎨 新背景" to "返回"),
            Routes.IMG_STITCH to ("👁 预览" to "‹ 返回"), Routes.IMG_TO_PDF to ("📄 确定转换（生成PDF）" to "返回"),
            Routes.WORD_TO_PDF to ("🔎 选择本机 Word 文件" to "‹ 返回"), Routes.PDF_TO_WORD to ("🔎 搜索本机 PDF 文件" to "‹ 返回"),
            Routes.TABLE_EXCEL to ("拍一张表格照片，云端精准还原成 Excel" to null))
        for ((route, shown) in tools) {
            tap(tapFor.getValue(route))
            waitFor(shown.first)
            shown.second?.let { tap(it); waitFor("拍什么，都能变成 Word、Excel、PDF") }
        }
    }
}
