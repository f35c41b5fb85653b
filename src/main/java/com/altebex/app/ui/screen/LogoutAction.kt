/*
 * Logs the member out, marks the UI as logged out, and increments refreshTick so anything keyed on
 * that counter sees a change.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import com.altebex.app.data.MemberManager

internal class LogoutAction(
    private val loggedIn: MutableState<Boolean>,
    private val refreshTick: MutableState<Int>
) : Function0<Unit> {
    override fun invoke(){
         MemberManager.logout()
            loggedIn.value = false
            refreshTick.value = refreshTick.value + 1
    }

}
