/*
 * Shows one dialog that covers signing in, creating an account and a two-step password reset, and
 * calls MemberManager for each step from a coroutine scope tied to the dialog. One integer,
 * forgotMode, chooses which fields and which confirm button appear. When forgotMode is 0, the
 * register flag from the caller chooses between sign-in and sign-up. The account text is shared by
 * every step, so moving between steps keeps what was typed. Each network call sets submitBusy for
 * its whole run, which disables the confirm button, blocks the back and switch links and stops the
 * dialog from closing until the call ends.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.altebex.app.data.MemberManager
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textSecondary

import kotlinx.coroutines.launch

// ── 登录 / 注册弹窗 ───────────────────────────────────────────────────

@Composable
fun LoginDialog(
    initialAccount: String,
    register: Boolean,
    busy: Boolean,
    msg: String,
    onDismiss: () -> Unit,
    onSwitchMode: (Boolean) -> Unit,
    onLoginSuccess: (String) -> Unit
) {
    // The arguments initialAccount, busy and msg only set the starting values of these states;
    // remember has no key, so later changes to those arguments from the caller are not picked up
    // here.
    var acc            by remember { mutableStateOf(initialAccount) }
    var pwd            by remember { mutableStateOf("") }
    // Coroutines launched from this scope are cancelled when the dialog leaves the composition.
    val scope          = rememberCoroutineScope()
    // This local busy flag is read by doDismiss, by every back or switch link and by every confirm
    // button's enabled rule, so one request in flight freezes the whole dialog.
    var submitBusy     by remember { mutableStateOf(busy) }
    // Shown when forgotMode is 0 or 1; step 2 reports through resetMsg instead.
    var errMsg         by remember { mutableStateOf(msg) }
    // ── 找回密码流程状态 ──────────────────────────────────────────────
    // forgotMode: 0=正常登录/注册, 1=找回密码-验证激活码, 2=找回密码-设置新密码
    var forgotMode     by remember { mutableStateOf(0) }
    // 找回密码第二步：验证通过后获得的码
    var resetCode      by remember { mutableStateOf("") }
    // 找回密码第一步输入区
    var resetCodeInput by remember { mutableStateOf("") }
    // These two fields are used only in step 2, and they must match exactly before a reset request
    // is sent.
    var newPwd         by remember { mutableStateOf("") }
    var newPwd2        by remember { mutableStateOf("") }
    // resetOk chooses the colour of resetMsg: true after a successful reset, false for validation
    // or server errors.
    var resetMsg       by remember { mutableStateOf("") }
    var resetOk        by remember { mutableStateOf(false) }

    // 提交进行中不允许关闭；关闭时回到正常登录模式
    fun doDismiss() {
        // Both the outside tap and the cancel button go through here, so neither can close the
        // dialog while a request is running.
        if (submitBusy) return
        // The step is set back to 0 before the caller's onDismiss runs.
        forgotMode = 0
        onDismiss()
    }

    AlertDialog(
        onDismissRequest = { doDismiss() },
        containerColor   = Color.White,
        title = {
            Text(
                when {
                    // forgotMode is checked before register, so a reset step's title wins even
                    // when the caller passes register as true.
                    forgotMode == 1 -> "找回账号"
                    forgotMode == 2 -> "重置密码"
                    register        -> "注册账号"
                    else            -> "登录账号"
                },
                fontSize   = 18.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column {
                // 账号被踢提示：只显示一次，消费后自动清除
                val justKicked = remember { MemberManager.consumeKicked() }
                // remember keeps the result, so recompositions do not call consumeKicked again,
                // and the warning stays for as long as this content remains composed.
                if (justKicked) {
                    Text(
                        "⚠️ 该账号已在其他设备登录，本机已被退出，请重新登录",
                        color      = Color(0xFFE74C3C),
                        fontSize   = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(8.dp))
                }
                // The value 1 asks for the account and the code, 2 asks for the new password
                // twice, and any other value, including the starting 0, shows the sign-in or
                // sign-up form.
                when (forgotMode) {
                    1 -> {
                        // 找回密码步骤1：验证账号 + 当前激活码
                        Text(
                            "请输入账号和您的激活码，验证通过后即可重置密码。",
                            color = textSecondary,
                            fontSize = 12.sp
                        )
                        Spacer(Modifier.height(12.dp))
                        // This field edits the same acc state as the sign-in form, so an account
                        // typed there is already filled in here.
                        OutlinedTextField(
                            value = acc, onValueChange = { acc = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("账号") },
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp)
                        )
                        Spacer(Modifier.height(10.dp))
                        OutlinedTextField(
                            value = resetCodeInput,
                            onValueChange = { resetCodeInput = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("激活码") },
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp)
                        )
                        if (errMsg.isNotEmpty()) {
                            Spacer(Modifier.height(10.dp))
                            Text(errMsg, color = Color(0xFFE74C3C), fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(8.dp))
                        // Going back leaves acc and errMsg as they are, so an error from a failed
                        // check then shows under the sign-in form.
                        TextButton(onClick = { if (!submitBusy) forgotMode = 0 }) {
                            Text("返回登录")
                        }
                    }
                    // This step is reached only after verifyReset returns ok. The account named in
                    // the message is acc as typed, while the reset request sends acc.trim().
                    2 -> {
                        // 找回密码步骤2：设置新密码
                        Text(
                            "验证通过！请为账号「${acc}」设置新密码。",
                            color = textSecondary,
                            fontSize = 12.sp
                        )
                        Spacer(Modifier.height(12.dp))
                        OutlinedTextField(
                            value = newPwd, onValueChange = { newPwd = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("新密码（至少6位）") },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp)
                        )
                        Spacer(Modifier.height(10.dp))
                        OutlinedTextField(
                            value = newPwd2, onValueChange = { newPwd2 = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("确认新密码") },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp)
                        )
                        // resetMsg is cleared when step 1 succeeds, so nothing shows here until a
                        // check or request in this step sets it.
                        if (resetMsg.isNotEmpty()) {
                            Spacer(Modifier.height(10.dp))
                            Text(
                                resetMsg,
                                color = if (resetOk) Color(0xFF00B894) else Color(0xFFE74C3C),
                                fontSize = 12.sp
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        // This link leaves newPwd, newPwd2 and resetCode untouched; only the
                        // success path below clears the password fields.
                        TextButton(onClick = { if (!submitBusy) forgotMode = 0 }) {
                            Text("返回登录")
                        }
                    }
                    else -> {
                        // 正常登录 / 注册
                        Text(
                            if (register)
                                "注册即送 2 次免费试用，可体验全部功能。"
                            else
                                "登录后会员/试用跟随账号。激活码需登录后使用。",
                            color = textSecondary,
                            fontSize = 12.sp
                        )
                        Spacer(Modifier.height(12.dp))
                        OutlinedTextField(
                            value = acc, onValueChange = { acc = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("账号") },
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp)
                        )
                        Spacer(Modifier.height(10.dp))
                        OutlinedTextField(
                            value = pwd, onValueChange = { pwd = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("密码（至少6位）") },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp)
                        )
                        if (errMsg.isNotEmpty()) {
                            Spacer(Modifier.height(10.dp))
                            Text(errMsg, color = Color(0xFFE74C3C), fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(8.dp))
                        // register belongs to the caller, so this link only asks for a flip
                        // through onSwitchMode; the title, hint and button text change once the
                        // caller passes the new value back.
                        TextButton(onClick = { if (!submitBusy) onSwitchMode(!register) }) {
                            Text(if (register) "已有账号？登录" else "没有账号？注册（送2次试用）")
                        }
                        // The reset entry appears only in sign-in mode. Clearing errMsg stops a
                        // sign-in error from carrying into step 1.
                        if (!register) {
                            TextButton(
                                onClick = { if (!submitBusy) { errMsg = ""; forgotMode = 1 } },
                                modifier = Modifier.align(Alignment.CenterHorizontally)
                            ) { Text("忘记账号？", color = textSecondary, fontSize = 12.sp) }
                        }
                    }
                }
            }
        },
        confirmButton = {
            when (forgotMode) {
                // The verify button is enabled only when idle, acc has at least 2 characters and
                // the code has at least 4. Both lengths are counted before trimming: " ab" counts
                // as 3 characters here but is sent as "ab".
                1 -> {
                    // 找回密码：验证激活码
                    Button(
                        onClick = {
                            scope.launch {
                                // Both writes run before the suspending call, so the button
                                // disables and old errors disappear before the request goes out.
                                submitBusy = true; errMsg = ""
                                try {
                                    // Only the ok flag of the result is read; nothing else from
                                    // the response is used here.
                                    val ok = MemberManager.verifyReset(
                                        acc.trim(), resetCodeInput.trim()
                                    ).ok
                                    if (ok) {
                                        // The trimmed code is stored in resetCode because step 2
                                        // sends it together with the new password.
                                        resetCode  = resetCodeInput.trim()
                                        resetMsg   = ""
                                        forgotMode = 2
                                    } else {
                                        errMsg = "激活码不正确，请重新输入"
                                    }
                                } catch (e: Exception) {
                                    // Any exception, not only network ones, ends up here, and its
                                    // message is shown in the same error line.
                                    errMsg = "网络错误：${e.message}"
                                } finally {
                                    // This runs on success, rejection and exception alike, so the
                                    // dialog unlocks after every outcome of the request.
                                    submitBusy = false
                                }
                            }
                        },
                        enabled = !submitBusy && acc.length >= 2 && resetCodeInput.length >= 4,
                        shape  = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = orange)
                    ) { Text(if (submitBusy) "验证中..." else "下一步") }
                }
                // Step 2 checks run before any coroutine starts. With newPwd "abcdef" and newPwd2
                // "abcdeg", the length test passes and the match test fails, so resetMsg shows the
                // mismatch text and no request is sent. The enabled rule already requires 6
                // characters in newPwd.
                2 -> {
                    // 找回密码：提交新密码
                    Button(
                        onClick = {
                            if (newPwd.length < 6) { resetMsg = "密码至少 6 位"; return@Button }
                            if (newPwd != newPwd2)  { resetMsg = "两次密码不一致"; return@Button }
                            scope.launch {
                                // resetOk is cleared first, so a new error after an earlier
                                // success is coloured as an error.
                                submitBusy = true; resetMsg = ""; resetOk = false
                                try {
                                    // The new password is sent untrimmed, the account is trimmed,
                                    // and the code is the one stored in step 1.
                                    val ok = MemberManager.resetPwd(
                                        acc.trim(),
                                        newPwd,
                                        resetCode
                                    ).ok
                                    if (ok) {
                                        resetOk = true
                                        resetMsg = "密码已重置，请用新密码登录"
                                        // submitBusy is still true during this pause, so the
                                        // success text stays visible for 1200 ms while the button,
                                        // the back link and dismissal are all blocked.
                                        kotlinx.coroutines.delay(1200)
                                        forgotMode = 0
                                        // acc is kept, so the sign-in form opens with the account
                                        // already filled in and only the new password left to
                                        // type.
                                        pwd = ""; resetCodeInput = ""; newPwd = ""; newPwd2 = ""
                                    } else {
                                        resetMsg = "重置失败，请重试"
                                    }
                                } catch (e: Exception) {
                                    // A thrown exception is reported through resetMsg, which is
                                    // the message step 2 displays, rather than through errMsg.
                                    resetMsg = "网络错误：${e.message}"
                                } finally {
                                    // On success this runs only after the 1200 ms pause, so the
                                    // controls unlock at the same moment the sign-in form returns.
                                    submitBusy = false
                                }
                            }
                        },
                        enabled = !submitBusy && newPwd.length >= 6,
                        shape  = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = orange)
                    ) { Text(if (submitBusy) "提交中..." else "重置密码") }
                }
                else -> {
                    // 正常登录 / 注册
                    Button(
                        onClick  = {
                            scope.launch {
                                // The button is enabled only when idle, acc has at least 2
                                // characters and pwd has at least 6, so an empty password never
                                // reaches login.
                                submitBusy = true; errMsg = ""
                                try {
                                    // register is passed straight through, so one call serves both
                                    // sign-in and sign-up. The account is trimmed, but the
                                    // password is sent as typed.
                                    val ok = MemberManager.login(acc.trim(), pwd, register).ok
                                    // onDismiss is called directly instead of through doDismiss,
                                    // because submitBusy is still true here and doDismiss would
                                    // return without closing. onLoginSuccess then receives
                                    // whatever getDeviceId returns after the login.
                                    if (ok) { forgotMode = 0; onDismiss(); onLoginSuccess(MemberManager.getDeviceId()) }
                                    else errMsg = "登录失败，请检查账号密码"
                                } catch (e: Exception) {
                                    // An exception is shown under the password field. A rejected
                                    // login without an exception shows the fixed
                                    // account-and-password message instead.
                                    errMsg = "网络错误：${e.message}"
                                } finally { submitBusy = false }
                            }
                        },
                        enabled  = !submitBusy && acc.length >= 2 && pwd.length >= 6,
                        shape    = RoundedCornerShape(10.dp),
                        colors   = ButtonDefaults.buttonColors(containerColor = orange)
                    ) { Text(if (submitBusy) "处理中..." else if (register) "注册并登录" else "登录") }
                }
            }
        },
        dismissButton = {
            TextButton(onClick = { doDismiss() }) { Text("取消") }
        }
    )
}
