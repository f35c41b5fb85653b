/*
 * Zero-argument click handler that forwards its captured scope and state holders to checkUpdate,
 * so progress, messages, the latest-version flag, any found VersionInfo and dialog visibility land
 * in state the caller owns.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import com.altebex.app.util.VersionInfo
import kotlinx.coroutines.CoroutineScope

internal class CheckUpdateAction(
    private val scope: CoroutineScope,
    private val updateChecking: MutableState<Boolean>,
    private val updateMsg: MutableState<String>,
    private val isLatest: MutableState<Boolean>,
    private val updateMsgOk: MutableState<Boolean>,
    private val updateInfo: MutableState<VersionInfo?>,
    private val showUpdateDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke(){
         checkUpdate(scope, updateChecking, updateMsg, isLatest, updateMsgOk, updateInfo, showUpdateDialog) }

}
