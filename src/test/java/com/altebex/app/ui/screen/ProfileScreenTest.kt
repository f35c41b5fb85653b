package com.altebex.app.ui.screen

import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.altebex.app.data.MemberManager
import com.altebex.app.openScreen
import com.altebex.app.ui.navigation.Routes
import com.altebex.app.registerFreshAccount
import com.altebex.app.startTestServer
import com.altebex.stubs.Phone
import com.altebex.stubs.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = RuntimeEnvironment.getApplication()

    private fun open() = rule.openScreen(Routes.PROFILE)
    /**
     * Waits up to 8 s until a node shows exactly this text, since server calls answer
     * asynchronously.
     */
    private fun waitFor(text: String) = rule.waitUntil(8000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())
    /**
     * Text fields in screen order; index 0 is the screen's own field, such as the activation code
     * box.
     */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]
    /** The login dialog's two fields come after the screen's own */
    private fun dialogField(index: Int) = rule.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 2 + index] }

    /**
     * Starts the test server and wipes the stored member, so the screen opens logged out.
     */
    private fun loggedOut() {
        startTestServer()
        MemberManager.init(app)
        MemberManager.clearMember()
    }

    /** Runs with the address setting pointed at a server that announces this release, or at nothing */
    private fun withServer(release: StubServer.Release?, block: () -> Unit) {
        val url = System.getProperty("altebex.server")
        // Port 0 lets the system pick a free port, which is read back from address. With no
        // release nothing is started, and port 1, where nothing listens, makes every request fail.
        val other = release?.let { StubServer(kotlin.io.path.createTempDirectory().toFile(), it).start(0) }
        System.setProperty("altebex.server", "http://127.0.0.1:${other?.address?.port ?: 1}")
        // The property and the extra server are restored even when the block throws, so later
        // tests reach the usual test server.
        try { block() } finally { System.setProperty("altebex.server", url); other?.stop(0) }
    }

    @Test fun registerShowsAccountAndTrial() {
        loggedOut()
        open()
        button("登录 / 注册").performClick()
        button("注册").performClick()
        // nanoTime keeps the account name unique, so registration does not meet an existing
        // account.
        val account = "p" + System.nanoTime()
        dialogField(0).performTextInput(account)
        dialogField(1).performTextInput("secret1")
        button("注册并登录").performClick()
        waitFor("账号：$account")
        // A new account is expected to show the full trial count and the not-activated state.
        rule.onNodeWithText("剩余试用：${MemberManager.TRIAL_LIMIT} 次").assertExists()
        rule.onNodeWithText("会员：试用（未激活）").assertExists()
    }

    @Test fun loginThenLogout() {
        // The test logs in with secret1, so it relies on registerFreshAccount having registered
        // with that password.
        val (account, _) = registerFreshAccount()
        MemberManager.logout()
        open()
        button("登录 / 注册").performClick()
        button("登录").performClick()
        dialogField(0).performTextInput(account)
        dialogField(1).performTextInput("secret1")
        button("登录").performClick()
        waitFor("账号：$account")
        button("退出登录").performClick()
        waitFor("登录 / 注册")
        assertFalse(MemberManager.isLoggedIn())
    }

    @Test fun resetPasswordWithThePrintedCode() {
        val (account, code) = registerFreshAccount()
        MemberManager.logout()
        open()
        button("登录 / 注册").performClick()
        button("登录").performClick()
        rule.onNodeWithText("忘记账号？").performClick()
        dialogField(0).performTextInput(account)
        // The second field takes the code that registerFreshAccount returned along with the
        // account.
        dialogField(1).performTextInput(code)
        button("下一步").performClick()
        waitFor("确认新密码")
        dialogField(0).performTextInput("newpass1")
        dialogField(1).performTextInput("newpass1")
        button("重置密码").performClick()
        rule.waitUntil(8000) { rule.onAllNodes(hasText("登录") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // Only the password is typed here, so the login dialog is expected to still hold the
        // account in its first field.
        dialogField(1).performTextInput("newpass1")
        button("登录").performClick()
        waitFor("账号：$account")
    }

    @Test fun activationCodeIsRefused() {
        registerFreshAccount()
        open()
        // The code is typed in lower case; the next line expects the screen to show it
        // upper-cased.
        field(0).performTextInput("abcd-1234")
        rule.onNodeWithText("ABCD-1234").assertExists()
        button("激活").performClick()
        waitFor("激活失败：激活码无效")
        assertFalse(MemberManager.isActivated())
    }

    @Test fun kickedNoticeShowsOnceAndScreenIsLoggedOut() {
        val (account, _) = registerFreshAccount()
        val firstToken = MemberManager.getToken()
        // Logging in again gives the account a new token. Writing back the first token then leaves
        // this device holding a token the server is expected to treat as stale.
        runBlocking { MemberManager.login(account, "secret1", register = false) }  // another device
        MemberManager.prefs().edit().putString("login_token", firstToken).apply()
        open()
        // With the stale token the screen must come up logged out.
        waitFor("登录 / 注册")
        button("登录 / 注册").performClick()
        button("登录").performClick()
        rule.onNodeWithText("⚠️ 该账号已在其他设备登录，本机已被退出，请重新登录").assertExists()
        // Once shown, the notice must not come back when the dialog is cancelled and reopened.
        button("取消").performClick()
        button("登录 / 注册").performClick()
        button("登录").performClick()
        rule.onNodeWithText("⚠️ 该账号已在其他设备登录，本机已被退出，请重新登录").assertDoesNotExist()
    }

    @Test fun wechatQrIsSavedToTheGallery() {
        loggedOut()
        open()
        button("💬 添加微信，解除次数限制").performClick()
        button("保存到相册").performClick()
        waitFor("保存成功：相册 › 图片 › 逍遥工具")
        // The image lands under Phone.storage at the path the app gives MediaStore. Exactly one
        // file must be there, 240 px wide.
        val saved = File(Phone.storage, "Pictures/逍遥工具").listFiles()!!.single()
        assertEquals(240, BitmapFactory.decodeFile(saved.path).width)
    }

    @Test fun newerVersionDownloadsAndGoesToTheInstaller() {
        loggedOut()
        // 300 000 bytes of a repeating byte pattern, so the byte comparison below catches a
        // truncated or reordered copy.
        val apk = File.createTempFile("release", ".apk").apply { writeBytes(ByteArray(300_000) { it.toByte() }) }
        // Version code 162 is expected to be newer than the app's own.
        withServer(StubServer.Release(162, "2.34.0", "新功能", apk)) {
            open()
            button("🔍 检查更新").performClick()
            waitFor("发现新版本 2.34.0")
            button("立即下载").performClick()
            waitFor("下载完成，请按提示安装")
        }
        // The download must end by starting the package installer: a VIEW intent with the APK MIME
        // type, whose content URI reads back the same bytes.
        val intent = shadowOf(app as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertArrayEquals(apk.readBytes(), app.contentResolver.openInputStream(intent.data!!)!!.readBytes())
    }

    @Test fun updateCheckUpToDateOrFailing() {
        loggedOut()
        // Release() with its defaults is expected to announce no newer version.
        withServer(StubServer.Release()) {
            open()
            button("🔍 检查更新").performClick()
            waitFor("✓ 已是最新版本")
        }
        // There is no open() here: the screen from the first block is still shown. Its button, now
        // labelled as up to date, runs the check again against a dead port.
        withServer(null) {
            button("✓ 已是最新版本").performClick()
            rule.waitUntil(8000) { rule.onAllNodes(hasText("检查更新失败", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
