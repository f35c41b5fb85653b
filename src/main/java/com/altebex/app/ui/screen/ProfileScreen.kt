/*
 * Builds the profile tab: an account card, an activation-code card, and a card holding a contact
 * button, an update check and the app version, plus several dialogs that boolean states switch on
 * and off. Every piece of UI state is a remembered MutableState owned by ProfileScreen and passed
 * by reference into action objects and into the top-level checkUpdate and downloadAndInstall
 * functions, which write their results back and so trigger recomposition. refreshTick is the
 * shared refresh signal: each bump re-reads the login state from MemberManager and redraws the
 * account text. On entry one effect syncs with the server and then bumps the tick; login success
 * also bumps it, and the tick is handed to the logout and activation actions.
 */
package com.altebex.app.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.altebex.app.BuildConfig
import com.altebex.app.data.MemberManager
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textPrimary
import com.altebex.app.ui.theme.textSecondary
import com.altebex.app.util.UpdateChecker
import com.altebex.app.util.VersionInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── 我的：账号、激活、微信、检查更新 ─────────────────────────────────────

@Composable
fun ProfileScreen(navController: NavHostController) {
    // Coroutines launched in this scope are cancelled when the screen leaves composition, so any
    // check or download started with it stops if the screen goes away.
    val scope = rememberCoroutineScope()
    // The application context is used instead of the activity, so passing it into the download and
    // install work does not keep a reference to the activity.
    val appContext = LocalContext.current.applicationContext
    // 登录
    val loggedIn = remember { mutableStateOf(MemberManager.isLoggedIn()) }
    // Its value is never shown; each increment re-runs the keyed LaunchedEffect below and
    // recomposes the account text that reads it.
    val refreshTick = remember { mutableStateOf(0) }
    // Shows the first dialog, which asks the user to choose login or register.
    val showLoginChoice = remember { mutableStateOf(false) }
    // Shows LoginDialog itself, which comes after the choice dialog.
    val showLoginDialog = remember { mutableStateOf(false) }
    // Passed to LoginDialog as its register flag and changed through onSwitchMode, so the chosen
    // mode survives the dialog closing and reopening.
    val loginRegister = remember { mutableStateOf(false) }
    // 激活
    val code = remember { mutableStateOf("") }
    // True while activation is in flight; ActivateButtonLabel receives it to render the button
    // content.
    val verifying = remember { mutableStateOf(false) }
    // Inline result text under the activation button; an empty value hides it.
    val activateMsg = remember { mutableStateOf("") }
    // Picks the inline message color: green when true, red when false.
    val activateOk = remember { mutableStateOf(false) }
    val activateDialogTitle = remember { mutableStateOf("") }
    val activateDialogMsg = remember { mutableStateOf("") }
    // Shows the activation result dialog built from the title and message states above.
    val showActivateDialog = remember { mutableStateOf(false) }
    // Shows WechatQrDialog, which clears this flag on dismiss.
    val showWechatQr = remember { mutableStateOf(false) }
    // 更新
    val updateChecking = remember { mutableStateOf(false) }
    // Status line under the version text; an empty value hides it.
    val updateMsg = remember { mutableStateOf("") }
    // Set by checkUpdate when the fetched version is not newer, and passed to the update button
    // label.
    val isLatest = remember { mutableStateOf(false) }
    // Picks the status line color: green when true, red when false.
    val updateMsgOk = remember { mutableStateOf(false) }
    // Holds the fetched version only when it is newer than the running build.
    val updateInfo = remember { mutableStateOf<VersionInfo?>(null) }
    val showUpdateDialog = remember { mutableStateOf(false) }
    // True while downloadAndInstall's coroutine runs; passed to the update button label.
    val updateDownloading = remember { mutableStateOf(false) }
    // Written by the download progress callback; downloadAndInstall resets it to 0 before each
    // download.
    val updateProgress = remember { mutableStateOf(0) }

    // 进入页面时同步服务端状态；每次刷新都按本地登录凭证更新登录态（被挤下线后显示未登录）
    LaunchedEffect(Unit) {
        // The server sync runs once when the screen enters composition; the tick bump after it
        // re-runs the login-state effect with fresh data.
        MemberManager.fetchMe()
        refreshTick.value = refreshTick.value + 1
    }
    // Keyed on the tick, so it runs on first composition with tick 0 and again after each bump,
    // for example at 1 once fetchMe returns.
    LaunchedEffect(refreshTick.value) { loggedIn.value = MemberManager.isLoggedIn() }

    // verticalScroll comes before padding, so the 16.dp padding scrolls with the content while the
    // background fills the whole screen behind it.
    Column(
        Modifier.fillMaxSize().background(Color(0xFFF5F6FA)).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("我的", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)

        // 账号
        ProfileCard {
            // The branch follows the loggedIn state, not MemberManager directly, so the card
            // switches only when that state is written.
            if (!loggedIn.value) {
                Text("未登录", color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Text("登录后会员/试用跟随账号", color = textSecondary, fontSize = 13.sp)
                Button(ShowLoginChoiceAction(showLoginChoice), Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = orange), content = profileScreenLoginLabel)
            } else {
                // Reading the tick here subscribes this branch to it, so every bump recomposes it
                // and calls the MemberManager getters below again.
                refreshTick.value
                Text("账号：" + MemberManager.getLoginAccount(), color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                // An empty member type is shown as the trial label, followed by formatRemaining's
                // text in brackets.
                Text("会员：" + MemberManager.memberType().ifEmpty { "试用" } + "（" + MemberManager.formatRemaining() + "）",
                    color = textSecondary, fontSize = 14.sp)
                val remaining = MemberManager.trialRemaining()
                // A negative count hides the line: -1 shows nothing, while 0 shows a line saying
                // zero tries remain.
                if (remaining >= 0) Text("剩余试用：$remaining 次", color = textSecondary, fontSize = 14.sp)
                // Logout receives both loggedIn and refreshTick, the same pair that the login
                // success path updates.
                OutlinedButton(LogoutAction(loggedIn, refreshTick), Modifier.fillMaxWidth()) { Text("退出登录", color = textSecondary) }
            }
        }

        // 激活
        ProfileCard {
            Text("激活会员", color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            // The field shows code directly, and every edit goes through UppercaseCodeAction,
            // which holds the same state.
            OutlinedTextField(code.value, UppercaseCodeAction(code), Modifier.fillMaxWidth(),
                placeholder = { Text("请输入激活码") }, singleLine = true)
            // The click action receives the scope, every activation state and refreshTick, so it
            // can write the message, the dialog states and the account refresh.
            Button(ActivateClickAction(scope, code, verifying, activateMsg, activateOk, activateDialogTitle,
                activateDialogMsg, showActivateDialog, refreshTick), Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = orange)) { ActivateButtonLabel(verifying) }
            // The message appears only when it is non-empty, and activateOk chooses between green
            // and red.
            if (activateMsg.value.isNotEmpty()) Text(activateMsg.value,
                color = if (activateOk.value) Color(0xFF00B894) else Color(0xFFE74C3C), fontSize = 13.sp)
        }

        // 微信与更新
        ProfileCard {
            Button(ShowWechatQrAction(showWechatQr), Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF07C160))) { Text("💬 添加微信，解除次数限制") }
            // CheckUpdateAction receives the same seven arguments, in the same order, that
            // checkUpdate below takes.
            Button(CheckUpdateAction(scope, updateChecking, updateMsg, isLatest, updateMsgOk, updateInfo, showUpdateDialog),
                Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF172B63))) {
                UpdateButtonLabel(updateDownloading, updateProgress, updateChecking, isLatest)
            }
            // The version name is read from BuildConfig when the app is built, not fetched.
            Text("当前版本 " + BuildConfig.VERSION_NAME, color = textSecondary, fontSize = 12.sp)
            if (updateMsg.value.isNotEmpty()) Text(updateMsg.value,
                color = if (updateMsgOk.value) Color(0xFF00B894) else Color(0xFFE74C3C), fontSize = 13.sp)
        }
    }

    // 激活结果
    if (showActivateDialog.value) {
        // Both a dismiss request and the confirm button hide the dialog through the same action
        // type.
        AlertDialog(
            onDismissRequest = HideActivateDialogAction(showActivateDialog),
            confirmButton = { Button(HideActivateDialogAction(showActivateDialog), content = profileScreenGotItLabel) },
            title = { Text(activateDialogTitle.value) },
            text = { Text(activateDialogMsg.value) }
        )
    }
    // 发现新版本
    val info = updateInfo.value
    // updateInfo.value is copied to a local first because a MutableState property cannot be
    // smart-cast; the dialog needs both the flag and a non-null info.
    if (showUpdateDialog.value && info != null) {
        // The dismiss action receives only the show flag, so closing the dialog leaves updateInfo
        // set; confirm passes this info on to start the download.
        AlertDialog(
            onDismissRequest = DismissUpdateDialogAction(showUpdateDialog),
            confirmButton = {
                Button(DownloadAndInstallAction(info, appContext, scope, showUpdateDialog, updateDownloading, updateProgress,
                    updateMsg, updateMsgOk), colors = ButtonDefaults.buttonColors(containerColor = orange), content = profileScreenDownloadLabel)
            },
            dismissButton = { TextButton(DismissUpdateDialogAction(showUpdateDialog), content = profileScreenNotNowLabel) },
            title = { Text("发现新版本 " + info.versionName) },
            text = { Text(info.notes) }
        )
    }
    // 登录或注册
    if (showLoginChoice.value) {
        // An outside tap just closes the choice dialog; both buttons receive loginRegister,
        // showLoginChoice and showLoginDialog and differ only in their action type.
        AlertDialog(
            onDismissRequest = { showLoginChoice.value = false },
            confirmButton = {
                Button(OpenLoginDialogAction(loginRegister, showLoginChoice, showLoginDialog),
                    colors = ButtonDefaults.buttonColors(containerColor = orange)) { Text("登录", fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            },
            dismissButton = { OutlinedButton(ShowLoginDialogAction(loginRegister, showLoginChoice, showLoginDialog), content = profileScreenRegisterLabel) },
            title = profileScreenWelcomeTitle,
            text = profileScreenLoginChoiceText
        )
    }
    // 登录弹窗
    if (showLoginDialog.value) {
        // busy and msg are fixed to false and empty; on success it marks the user logged in and
        // bumps the tick, so the account card re-reads MemberManager.
        LoginDialog(
            initialAccount = MemberManager.getLoginAccount(),
            register = loginRegister.value,
            busy = false,
            msg = "",
            onDismiss = { showLoginDialog.value = false },
            onSwitchMode = { loginRegister.value = it },
            onLoginSuccess = { loggedIn.value = true; refreshTick.value = refreshTick.value + 1 }
        )
    }
    // 微信二维码
    if (showWechatQr.value) WechatQrDialog(onDismiss = { showWechatQr.value = false })
}

/**
 * Shared card wrapper: full width, white, 14.dp corners, with the content stacked in a column with
 * 16.dp padding and 10.dp spacing.
 */
@Composable
private fun ProfileCard(content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { content() }
    }
}

/** 秒级时间戳转 yyyy-MM-dd HH:mm */
fun formatDate(epochSec: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(epochSec * 1000))

/**
 * Plain one-line setters that write v into the given state as it is, with no checks.
 */
internal fun setShowActivateDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setLoginRegister(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowLoginChoice(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowLoginDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setUpdateProgress(s: MutableState<Int>, v: Int) { s.value = v }

/** 检查更新：有新版本弹窗，否则标记已是最新 */
fun checkUpdate(
    scope: CoroutineScope,
    updateChecking: MutableState<Boolean>,
    updateMsg: MutableState<String>,
    isLatest: MutableState<Boolean>,
    updateMsgOk: MutableState<Boolean>,
    updateInfo: MutableState<VersionInfo?>,
    showUpdateDialog: MutableState<Boolean>
) {
    // The checking flag is set and the old message cleared before launching, so the button changes
    // at once and a stale result does not linger.
    updateChecking.value = true
    updateMsg.value = ""
    scope.launch {
        try {
            val info = UpdateChecker.fetchLatest()
            // Only a strictly higher versionCode counts as new: a fetched 12 against build 12
            // reports up to date, while 13 opens the dialog.
            if (info.versionCode > BuildConfig.VERSION_CODE) {
                // The info is stored before the flag because the dialog needs both; updateMsg
                // stays empty on this path.
                updateInfo.value = info
                showUpdateDialog.value = true
            } else {
                // On the up-to-date path three states are set together: the latest flag, the green
                // color and the message text.
                isLatest.value = true
                updateMsgOk.value = true
                updateMsg.value = "当前已是最新版本"
            }
        } catch (e: Exception) {
            // Any exception from the fetch ends here and shows a red message with the exception
            // text.
            updateMsgOk.value = false
            updateMsg.value = "检查更新失败：${e.message}"
        } finally {
            // The finally block clears the checking flag after both success and failure, so the
            // button leaves the checking state.
            updateChecking.value = false
        }
    }
}

/** 下载新版本并交给系统安装器，按钮显示下载进度 */
fun downloadAndInstall(
    appContext: Context,
    scope: CoroutineScope,
    showUpdateDialog: MutableState<Boolean>,
    updateDownloading: MutableState<Boolean>,
    updateProgress: MutableState<Int>,
    updateMsg: MutableState<String>,
    updateMsgOk: MutableState<Boolean>,
    info: VersionInfo
) {
    // The dialog closes first, which removes its confirm button while the download runs.
    showUpdateDialog.value = false
    updateDownloading.value = true
    // Progress resets to 0 so the label does not show the previous run's value.
    updateProgress.value = 0
    updateMsg.value = ""
    scope.launch {
        try {
            // The progress callback is built on updateProgress, and install runs only after
            // download returns a file.
            val apk = UpdateChecker.download(appContext, info, ApkDownloadProgressAction(updateProgress))
            // If download or install throws, the catch below reports the failure, and the success
            // message is never set.
            UpdateChecker.install(appContext, apk)
            updateMsgOk.value = true
            updateMsg.value = "下载完成，请按提示安装"
        } catch (e: Exception) {
            updateMsgOk.value = false
            updateMsg.value = "下载失败：${e.message}"
        } finally {
            // This runs on both paths, so the button leaves the downloading state once install
            // returns or the download fails.
            updateDownloading.value = false
        }
    }
}
