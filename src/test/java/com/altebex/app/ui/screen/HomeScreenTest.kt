/*
 * Robolectric Compose test of the home screen's trial gate: it registers a fresh account, spends
 * the whole trial through MemberManager before the app starts, then taps the 拍照识字 tool and expects
 * the trial-used-up dialog instead of the tool.
 */
package com.altebex.app.ui.screen

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.altebex.app.data.MemberManager
import com.altebex.app.startApp
import com.altebex.app.registerFreshAccount
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test fun usedUpTrialShowsTheQrDialogInsteadOfTheTool() {
        registerFreshAccount()
        runBlocking { repeat(MemberManager.TRIAL_LIMIT) { MemberManager.gateFeature() } }
        rule.startApp()
        rule.onNodeWithText("拍照识字").performClick()
        rule.onNodeWithText("试用次数已用完，请联系作者解除限制！").assertExists()
    }
}
