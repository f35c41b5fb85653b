/*
 * Robolectric Compose tests of LoginDialog hosted on its own: one checks when the login button
 * becomes enabled, the other walks the forgotten-account reset with a really registered account.
 * Text fields are picked by their order among the nodes that accept text input.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.altebex.app.hostContent
import com.altebex.app.registerFreshAccount
import com.altebex.app.data.MemberManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {
    @get:Rule val rule = createComposeRule()

    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]
    private fun button(label: String) = rule.onNode(hasText(label) and hasClickAction())

    @Test fun loginNeedsAccountAndSixCharacterPassword() {
        // All callbacks are empty, so only the dialog's own state decides whether the button is
        // enabled.
        rule.hostContent { LoginDialog("", register = false, busy = false, msg = "", onDismiss = {}, onSwitchMode = {}, onLoginSuccess = {}) }
        button("登录").assertIsNotEnabled()
        field(0).performTextInput("ab")
        // A five-character password keeps login disabled, and the sixth character enables it, even
        // with a two-character account.
        field(1).performTextInput("12345")
        button("登录").assertIsNotEnabled()
        field(1).performTextInput("6")
        button("登录").assertIsEnabled()
    }

    @Test fun resetNeedsCodeThenMatchingNewPasswords() {
        // Logs out after registering so the dialog starts signed out, keeping the account and its
        // code for the reset.
        val (account, code) = registerFreshAccount()
        MemberManager.logout()
        rule.hostContent { LoginDialog(account, register = false, busy = false, msg = "", onDismiss = {}, onSwitchMode = {}, onLoginSuccess = {}) }
        rule.onNodeWithText("忘记账号？").performClick()
        button("下一步").assertIsNotEnabled()
        // Field 1 takes the code; 下一步 stays disabled until it is filled.
        field(1).performTextInput(code)
        button("下一步").performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("确认新密码").fetchSemanticsNodes().isNotEmpty() }

        // Two different new passwords are refused with a message.
        field(0).performTextInput("newpass1")
        field(1).performTextInput("newpass2")
        button("重置密码").performClick()
        rule.onNodeWithText("两次密码不一致").assertExists()
    }
}
