/*
 * Click handler bound to one VersionInfo that passes it, with the application context, scope and
 * download state holders, to downloadAndInstall. The info is fixed at construction, so each
 * different version offered needs its own instance.
 */
package com.altebex.app.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.altebex.app.util.VersionInfo
import kotlinx.coroutines.CoroutineScope

internal class DownloadAndInstallAction(
    private val info: VersionInfo,
    private val appContext: Context,
    private val scope: CoroutineScope,
    private val showUpdateDialog: MutableState<Boolean>,
    private val updateDownloading: MutableState<Boolean>,
    private val updateProgress: MutableState<Int>,
    private val updateMsg: MutableState<String>,
    private val updateMsgOk: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke(){
         downloadAndInstall(appContext, scope, showUpdateDialog, updateDownloading, updateProgress, updateMsg, updateMsgOk, info)
    }

}
