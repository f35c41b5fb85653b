/*
 * Runs MemberManager's network calls against the StubServer: register and login, the trial gate, a
 * second login that voids the first token, activation codes and password reset. Most tests start
 * from a fresh account made by registerFreshAccount, which also returns the reset code the server
 * printed.
 */
package com.altebex.app.data

import com.altebex.app.registerFreshAccount
import com.altebex.app.startTestServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemberManagerServerTest {
    @Test fun registerThenLoginThenFetchMe() = runBlocking {
        val (account, _) = registerFreshAccount()
        MemberManager.logout()
        assertFalse(MemberManager.login(account, "wrong-pw", register = false).ok)
        // Registering a name that already exists fails.
        assertFalse(MemberManager.login(account, "secret1", register = true).ok)

        val r = MemberManager.login(account, "secret1", register = false)
        assertTrue(r.ok)
        assertEquals(account, r.account)
        assertEquals(account, MemberManager.getLoginAccount())
        assertTrue(MemberManager.fetchMe().ok)
        assertEquals(0, MemberManager.trialUsed())
        assertEquals(MemberManager.TRIAL_LIMIT, MemberManager.trialRemaining())
    }

    @Test fun gateNeedsLoginThenCountsTrialThenExhausts() = runBlocking {
        startTestServer()
        MemberManager.init(RuntimeEnvironment.getApplication())
        MemberManager.clearMember()
        // With no account stored, the gate answers NEED_LOGIN.
        assertEquals(GateResult.NEED_LOGIN, MemberManager.gateFeature())

        registerFreshAccount()
        // Each OK spends one trial use on the server; the call after TRIAL_LIMIT of them is
        // refused, and the local state follows.
        repeat(MemberManager.TRIAL_LIMIT) { assertEquals(GateResult.OK, MemberManager.gateFeature()) }
        assertEquals(GateResult.EXHAUSTED, MemberManager.gateFeature())
        assertTrue(MemberManager.isTrialExhausted())
        assertFalse(MemberManager.canUseServerFeature())
    }

    @Test fun loginElsewhereKicksTheFirstDevice() = runBlocking {
        val (account, _) = registerFreshAccount()
        val firstToken = MemberManager.getToken()
        // A second login on the same account issues a new token; the first token is written back
        // afterwards so this client acts as the first device.
        assertTrue(MemberManager.login(account, "secret1", register = false).ok)  // the other device
        MemberManager.prefs().edit().putString("login_token", firstToken).putString("login_account", account).apply()

        assertEquals(GateResult.NEED_LOGIN, MemberManager.gateFeature())
        // The kicked flag reads true once and is cleared by that read.
        assertTrue(MemberManager.consumeKicked())
        assertFalse(MemberManager.consumeKicked())
        assertFalse(MemberManager.isLoggedIn())
    }

    @Test fun activationCodeIsRefusedAndNothingIsStored() = runBlocking {
        registerFreshAccount()
        val r = MemberManager.verify("ABCD-1234")
        assertFalse(r.ok)
        assertEquals("激活码无效", r.error)
        // A refused code leaves the stored activation code empty.
        assertEquals("", MemberManager.activatedCode())
        assertFalse(MemberManager.isActivated())
    }

    @Test fun resetCodeLetsTheNewPasswordLogIn() = runBlocking {
        val (account, code) = registerFreshAccount()
        MemberManager.logout()
        // A wrong code is rejected by both the check and the reset; only the printed code changes
        // the password, after which the old one no longer logs in.
        assertFalse(MemberManager.verifyReset(account, "000000x").ok)
        assertFalse(MemberManager.resetPwd(account, "newpass1", "000000x").ok)

        assertTrue(MemberManager.verifyReset(account, code).ok)
        assertTrue(MemberManager.resetPwd(account, "newpass1", code).ok)
        assertFalse(MemberManager.login(account, "secret1", register = false).ok)
        assertTrue(MemberManager.login(account, "newpass1", register = false).ok)
    }
}
