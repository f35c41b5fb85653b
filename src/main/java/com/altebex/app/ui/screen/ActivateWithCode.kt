/*
 * Verifies a trimmed activation code against the current login account and writes the outcome into
 * shared Compose state: an inline message every time, and a detail dialog only on success. It ends
 * by clearing verifying and incrementing refreshTick, so callers set verifying to true beforehand.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import com.altebex.app.data.MemberManager

suspend fun activateWithCode(
    code: MutableState<String>,
    activateOk: MutableState<Boolean>,
    activateMsg: MutableState<String>,
    activateDialogTitle: MutableState<String>,
    activateDialogMsg: MutableState<String>,
    showActivateDialog: MutableState<Boolean>,
    verifying: MutableState<Boolean>,
    refreshTick: MutableState<Int>
) {
    val result = MemberManager.verify(code.value.trim(), MemberManager.getLoginAccount())
            activateOk.value = result.ok
            // Message priority is success, then needLogin, then the returned error; an expireAt of
            // 0 is treated as permanent membership.
            activateMsg.value = if (result.ok) "🎉 激活成功！" + (if (result.expireAt == 0L) "永久会员" else "会员已生效") else if (result.needLogin) "登录已失效，请重新登录" else "激活失败：" + result.error
            if (result.ok) {
                val t = MemberManager.activatedAt()
                activateDialogTitle.value = "🎉 激活成功"
                activateDialogMsg.value = "恭喜，会员已生效！\n\n" +
                    (if (t > 0) "• 激活时间：" + formatDate(t) + "\n" else "") +
                    (if (result.expireAt == 0L) "• 会员类型：永久会员"
                       else "• 到期时间：" + formatDate(result.expireAt))
                showActivateDialog.value = true
            }
            verifying.value = false
            refreshTick.value = refreshTick.value + 1
}
