/*
 * Turns image bytes into an Excel file and reports the outcome only through the given Compose
 * states. After any MemberManager check, CloudApi produces the file, which goes to resultFile and
 * HistoryStore. A null file or any exception becomes a message. The finally block sets processing
 * to false on every exit, the early returns included.
 */
package com.altebex.app.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.altebex.app.data.CloudApi
import com.altebex.app.data.HistoryStore
import com.altebex.app.data.MemberManager
import java.io.File

internal suspend fun recognizeToExcel(
    context: Context,
    bytes: ByteArray,
    processing: MutableState<Boolean>,
    showLogin: MutableState<Boolean>,
    trialBlocked: MutableState<Boolean>,
    refreshTick: MutableState<Int>,
    resultFile: MutableState<File?>,
    message: MutableState<String>
) {
    try {
        // Non-members spend a trial use before each recognition
        if (!MemberManager.isActivated()) {
            val use = MemberManager.reportUse()
            if (!use.ok) {
                // If login is needed, the login prompt shows. Any other refusal marks the trial as
                // blocked and still bumps refreshTick.
                if (use.needLogin) showLogin.value = true else { trialBlocked.value = true; refreshTick.value += 1 }
                return
            }
            refreshTick.value += 1
        }
        val file = CloudApi.tableToExcel(context, bytes, "表格_${System.currentTimeMillis()}")
        if (file != null) {
            resultFile.value = file
            message.value = "Excel 已生成"
            HistoryStore.add(context, "Excel", file.name, file.absolutePath)
        } else message.value = "识别失败，请重试"
    } catch (e: Exception) {
        message.value = "错误：" + e.message
    } finally { processing.value = false }
}
