/*
 * Checks MemberManager's activation and trial rules from stored values and applyServerUser alone,
 * with no server calls. setUp resets the shared singleton, and store writes the activation fields
 * straight into its preferences.
 */
package com.altebex.app.data

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemberManagerLocalTest {
    /**
     * Resets the shared singleton; serverHasState is lowered so no server state from an earlier
     * test carries over.
     */
    @Before fun setUp() {
        MemberManager.init(RuntimeEnvironment.getApplication())
        MemberManager.clearMember()
        MemberManager.serverHasState = false
    }

    /**
     * expire_at is in epoch seconds, and 0 reads as no end, as the test below shows.
     */
    private fun store(code: String, expireAt: Long) = MemberManager.prefs().edit()
        .putString("activated_code", code).putString("member_type", "1year").putLong("expire_at", expireAt).apply()

    @Test fun activationFromStoredValues() {
        assertFalse(MemberManager.isActivated())
        assertEquals("未激活", MemberManager.formatRemaining())
        assertNull(MemberManager.restoreIfActive())

        store("CODE", 0)
        assertTrue(MemberManager.isForever() && MemberManager.isActivated())
        assertEquals("永久有效", MemberManager.formatRemaining())
        assertEquals(MemberInfo("CODE", "", "1year", 0, true), MemberManager.restoreIfActive())

        val now = System.currentTimeMillis() / 1000
        // Two days, three hours and one minute ahead shows as 2天3小时: minutes are not shown, and
        // the extra 60 s keeps the hours at 3 while the clock moves on.
        store("CODE", now + 2 * 86400 + 3 * 3600 + 60)
        assertFalse(MemberManager.isForever())
        assertEquals("2天3小时", MemberManager.formatRemaining())

        store("CODE", now - 10)
        assertFalse(MemberManager.isActivated())
    }

    @Test fun trialStateAfterServerUser() {
        assertFalse(MemberManager.canUseServerFeature())
        // Any stored login token is enough to allow server features before a user record has been
        // applied.
        MemberManager.prefs().edit().putString("login_token", "t").apply()
        assertTrue(MemberManager.canUseServerFeature())

        MemberManager.applyServerUser(JSONObject().put("used", MemberManager.TRIAL_LIMIT - 1))
        assertTrue(MemberManager.canUseServerFeature())
        assertFalse(MemberManager.isTrialExhausted())
        assertEquals(1, MemberManager.trialRemaining())

        MemberManager.applyServerUser(JSONObject().put("used", MemberManager.TRIAL_LIMIT))
        assertFalse(MemberManager.canUseServerFeature())
        assertTrue(MemberManager.isTrialExhausted())

        // The expired flag makes the trial exhausted even with nothing used.
        MemberManager.applyServerUser(JSONObject().put("used", 0).put("expired", true))
        assertTrue(MemberManager.isTrialExhausted())

        // An activation ending a day from now opens the feature again and clears the exhausted
        // state.
        MemberManager.applyServerUser(JSONObject().put("used", 9).put("activated", true)
            .put("expire_at", System.currentTimeMillis() / 1000 + 86400))
        assertTrue(MemberManager.canUseServerFeature())
        assertFalse(MemberManager.isTrialExhausted())
    }
}
