/*
 * Keeps the app's membership and login state. Local activation data (code, type, expiry in epoch
 * seconds) lives in one private SharedPreferences file. The server's trial and activation counters
 * are cached only in memory, so they are lost when the process ends. init must run first, since
 * every read goes through appContext. The suspend network methods post JSON to BASE_URL on the IO
 * dispatcher, store a token or activation on success, and pass any returned user object to
 * applyServerUser, which sets serverHasState and can extend the local expiry. Gating methods
 * combine local activation with that cached server state. Every 401 goes through onAuthRejected,
 * which raises a one-shot kicked flag for the UI.
 */
package com.altebex.app.data

import android.content.Context
import android.content.SharedPreferences
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 会员管理：本地激活状态、账号登录（token 鉴权）与服务端试用次数
 *
 *  - 未激活：登录后按服务端记录的试用次数（上限 TRIAL_LIMIT）判定能否使用
 *  - 激活后：按会员到期判定，无功能试用次数限制
 *  - 服务端返回 401 表示账号已在其他设备登录，本地清除登录状态
 */
object MemberManager {

    /**
     * All keys share one preferences file, so clearMember wipes every one of them, including the
     * login token and device ID, not only activation data.
     */
    private const val PREFS_NAME = "member_prefs"
    private const val KEY_CODE = "activated_code"
    private const val KEY_ACCOUNT = "activated_account"
    private const val KEY_TYPE = "member_type"
    private const val KEY_EXPIRE = "expire_at"
    private const val KEY_TOKEN = "login_token"
    private const val KEY_LOGIN_ACCOUNT = "login_account"
    /** 试用限额 */
    const val TRIAL_LIMIT = 2
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * Set by init; because it is lateinit, any prefs access before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    /** 初始化，保存应用级 Context */
    fun init(context: Context) {
        // Keeping the application context means this process-wide singleton never holds on to an
        // Activity.
        appContext = context.applicationContext
    }

    internal fun prefs(): SharedPreferences =
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** 是否已激活（本地判定；fetchMe 会用服务端数据更新本地） */
    fun isActivated(): Boolean {
        // Expiry is in epoch seconds. A stored 0 with a saved code counts as permanent; a 0 with
        // no code means not activated. With expiry 1000, now 999 gives true and now 1000 gives
        // false, because the comparison is strict.
        if (isForever()) return true
        val exp = expireAt()
        if (exp <= 0) return false
        val nowSec = System.currentTimeMillis() / 1000
        return exp > nowSec
    }

    /**
     * Only a saved activation code can make a zero expiry permanent. An expiry of 0 written by
     * applyServerUser, which stores no code, therefore counts as forever only if an earlier verify
     * saved a code.
     */
    fun isForever(): Boolean {
        return expireAt() == 0L && activatedCode().isNotEmpty()
    }

    /** 剩余秒数（Long.MAX_VALUE 表示永久） */
    fun remainingSeconds(): Long {
        // Goes negative once expired; expiry 100 at now 160 gives -60. formatRemaining checks
        // isActivated before calling this.
        if (isForever()) return Long.MAX_VALUE
        return expireAt() - System.currentTimeMillis() / 1000
    }

    fun memberType(): String = prefs().getString(KEY_TYPE, "") ?: ""

    fun activatedCode(): String = prefs().getString(KEY_CODE, "") ?: ""

    fun getAccount(): String = prefs().getString(KEY_ACCOUNT, "") ?: ""

    fun expireAt(): Long = prefs().getLong(KEY_EXPIRE, 0)

    /** 读取本地已激活信息（未激活返回 null） */
    fun restoreIfActive(): MemberInfo? {
        // Returns null both when nothing was ever activated and when a timed activation has run
        // out.
        if (!isActivated()) return null
        return MemberInfo(
            code = activatedCode(),
            account = getAccount(),
            type = memberType(),
            expireAt = expireAt(),
            forever = isForever()
        )
    }

    /** 清除本地全部会员数据 */
    fun clearMember() {
        // Because the whole file is cleared, the token and device ID also go, and getDeviceId will
        // generate a new ID on its next call.
        prefs().edit().clear().apply()
    }

    // ─── 账号登录（token 鉴权） ───

    fun isLoggedIn(): Boolean = getToken().isNotEmpty()

    /**
     * Every getter here maps a missing key to an empty string, so callers test for emptiness
     * rather than null.
     */
    fun getLoginAccount(): String = prefs().getString(KEY_LOGIN_ACCOUNT, "") ?: ""

    /**
     * isLoggedIn rests entirely on this value being non-empty; no token expiry is checked locally.
     */
    fun getToken(): String = prefs().getString(KEY_TOKEN, "") ?: ""

    /** 登出 */
    fun logout() {
        // Removes only the token and login account. Activation data, the device ID and the
        // in-memory server fields are left as they are.
        prefs().edit().remove(KEY_TOKEN).remove(KEY_LOGIN_ACCOUNT).apply()
    }

    // ─── 设备 ID（首次生成后保存，之后不变） ───

    fun getDeviceId(): String {
        // The ID is created lazily on first use and then reused for every login and reportUse
        // call.
        var id = prefs().getString(KEY_DEVICE_ID, "") ?: ""
        if (id.isNotEmpty()) return id
        // The ID has the form "dev-", then the current milliseconds in base 36, then the first six
        // characters of a random UUID, lowercased.
        val rnd = UUID.randomUUID().toString().substring(0, 6).lowercase()
        val ts = System.currentTimeMillis().toString(36)
        id = "dev-$ts-$rnd"
        // apply writes asynchronously, but the in-memory prefs see the new value at once, so the
        // next call returns the same ID.
        prefs().edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }

    // ─── 登录被挤下线提示 ───
    /** true = 服务端拒绝了登录凭证（账号已在其他设备登录） */
    private var kicked = false

    /** 取出一次性「被挤下线」标记（读后清零） */
    fun consumeKicked(): Boolean {
        // The read and the reset happen together, so a UI polling this shows the kicked notice
        // only once per rejection.
        val k = kicked
        kicked = false
        return k
    }

    /** 服务端返回 401：记下被挤下线，丢弃服务端状态并清除登录信息 */
    internal fun onAuthRejected() {
        // Called by fetchMe, reportUse and verify on HTTP 401. Once the token is removed,
        // isLoggedIn turns false and gateFeature answers NEED_LOGIN.
        kicked = true
        serverHasState = false
        prefs().edit().remove(KEY_TOKEN).remove(KEY_LOGIN_ACCOUNT).apply()
    }

    /** 服务端记录的已用次数（-1 表示尚未与服务端同步） */
    fun trialUsed(): Int = if (serverHasState) serverTrialUsed else -1

    /**
     * Returns 0 until a server user object has been applied.
     */
    fun activatedAt(): Long = if (serverHasState) serverActivatedAt else 0L

    /**
     * The order of checks matters. Local activation wins first; then a login is required. An
     * unsynced state is let through. An active, unexpired server membership passes, and an expired
     * one blocks even if trials remain. Otherwise the trial count decides: used 1 with limit 2
     * gives true, and used 2 gives false.
     */
    fun canUseServerFeature(): Boolean {
        if (isActivated()) return true
        if (!isLoggedIn()) return false
        // 尚未同步服务端状态时放行
        if (!serverHasState) return true
        if (serverActivated && !serverExpired) return true
        if (serverExpired) return false
        return serverTrialUsed < TRIAL_LIMIT
    }

    /** 剩余试用次数（-1 表示未登录或已激活） */
    fun trialRemaining(): Int {
        if (!isLoggedIn() || isActivated()) return -1
        // The result is clamped at zero, so a server count of 3 gives 2 - 3 = -1, which becomes 0.
        // Before any sync, the full TRIAL_LIMIT (2) is reported.
        return if (serverHasState) (TRIAL_LIMIT - serverTrialUsed).coerceAtLeast(0) else TRIAL_LIMIT
    }

    fun hasServerState(): Boolean = serverHasState

    fun isServerExpired(): Boolean = serverHasState && serverExpired

    /**
     * Never reports exhaustion before a sync, so a fresh login is not shown as used up until the
     * server has answered.
     */
    fun isTrialExhausted(): Boolean {
        if (!isLoggedIn()) return false
        if (isActivated()) return false
        if (!serverHasState) return false
        return serverExpired || serverTrialUsed >= TRIAL_LIMIT
    }

    /** 拉取当前账号的服务端状态并同步到本地 */
    suspend fun fetchMe(): VerifyResult = withContext(Dispatchers.IO) {
        // Clearing serverHasState here sends the gating methods back to their unsynced defaults.
        if (!isLoggedIn()) {
            serverHasState = false
            return@withContext VerifyResult(false, "未登录", needLogin = true)
        }
        try {
            val token = getToken()
            // The request is a POST with no body; the Bearer token alone identifies the account.
            val conn = URL("$BASE_URL/api/me").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Authorization", "Bearer $token")
                conn.connectTimeout = 15000
                conn.readTimeout = 15000

                // Reading responseCode sends the request. Non-2xx bodies are read from errorStream
                // so the server's JSON error is still available.
                val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
                val response = stream.bufferedReader().use { it.readText() }
                val jo = JSONObject(response)

                // The body is parsed before this check, so a 401 whose body is not JSON ends up in
                // the catch as a network error instead of reaching onAuthRejected.
                if (conn.responseCode == 401) {
                    onAuthRejected()
                    return@withContext VerifyResult(false, "该账号已在其他设备登录，请重新登录", needLogin = true)
                }

                // A refusal other than 401 drops the cached state and asks for login but keeps the
                // stored token.
                if (!jo.optBoolean("ok", false)) {
                    serverHasState = false
                    val err = jo.optString("error", "登录已失效")
                    return@withContext VerifyResult(false, err, needLogin = true)
                }

                applyServerUser(jo.optJSONObject("user"))
                // Uses the server's "phone" field when present, otherwise the account saved at
                // login.
                val acct = jo.optString("phone", getLoginAccount())
                VerifyResult(true, "", account = acct)
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            // Any exception, JSON parse errors included, ends here and leaves the cached server
            // state as it was.
            VerifyResult(false, "网络错误：${e.message}")
        }
    }

    /**
     * 上报一次功能使用，服务端计数并返回最新用户状态。
     */
    suspend fun reportUse(): VerifyResult = withContext(Dispatchers.IO) {
        // The device ID is sent with each report; the server counts the use and returns the
        // updated user.
        if (!isLoggedIn()) return@withContext VerifyResult(false, "请先登录", needLogin = true)
        try {
            val token = getToken()
            val json = JSONObject().apply { put("device_id", getDeviceId()) }
                .toString()

            val conn = URL("$BASE_URL/api/use").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Authorization", "Bearer $token")
                conn.doOutput = true
                conn.connectTimeout = 15000
                conn.readTimeout = 15000

                conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                val stream = if (conn.responseCode in 200..299) {
                    conn.inputStream
                } else {
                    conn.errorStream
                }
                val response = stream.bufferedReader().use { it.readText() }
                val jo = JSONObject(response)

                if (conn.responseCode == 401) {
                    onAuthRejected()
                    return@withContext VerifyResult(false, "该账号已在其他设备登录，请重新登录", needLogin = true)
                }

                if (!jo.optBoolean("ok", false)) {
                    // Even on refusal, the returned user is applied so trialUsed and
                    // isTrialExhausted reflect the server's count. The error comes back without
                    // needLogin set.
                    jo.optJSONObject("user")?.let { applyServerUser(it) }
                    val err = jo.optString("error", "使用受限")
                    return@withContext VerifyResult(false, err)
                }

                jo.optJSONObject("user")?.let { applyServerUser(it) }
                VerifyResult(true, "")
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            VerifyResult(false, "网络错误：${e.message}")
        }
    }

    /**
     * These fields mirror the last server user object. They are meaningful only while
     * serverHasState is true and are reset whenever the process restarts.
     */
    private var serverActivated = false
    private var serverExpireAt = 0L
    private var serverTrialUsed = 0
    private var serverExpired = false
    private var serverActivatedAt = 0L
    /**
     * Set by applyServerUser; cleared by onAuthRejected, by fetchMe when not logged in, and by
     * fetchMe on a non-401 refusal.
     */
    internal var serverHasState = false  // true = 已与服务端同步

    /** 将服务端返回的 user JSON 同步到本地变量（含试用与激活信息） */
    internal fun applyServerUser(user: JSONObject?) {
        // A null user changes nothing, including serverHasState.
        if (user == null) return
        serverActivated = user.optBoolean("activated", false)
        serverExpireAt = user.optLong("expire_at", 0)
        // Prefers "used", falls back to "trial_used", and uses 0 when neither field is present.
        serverTrialUsed = user.optInt("used", user.optInt("trial_used", 0))
        serverExpired = user.optBoolean("expired", false)
        serverActivatedAt = user.optLong("activated_at", 0)
        serverHasState = true
        // 把服务端的激活状态同步到本地
        if (serverActivated && !serverExpired) {
            // The membership type defaults to the stored type, and becomes "1year" if that is
            // empty too.
            val vip = user.optString("vip", memberType())
            // Local expiry only moves forward, or becomes 0. With a local expiry of 2000, a server
            // value of 1500 writes nothing and 3000 is written. No activation code is stored on
            // this path.
            if (serverExpireAt > expireAt() || serverExpireAt == 0L) {
                prefs().edit()
                    .putString(KEY_TYPE, vip.ifEmpty { "1year" })
                    .putLong(KEY_EXPIRE, serverExpireAt)
                    .putString(KEY_ACCOUNT, getLoginAccount())
                    .apply()
            }
        }
    }

    // ─── 网络请求 ───

    /** 服务器地址：系统属性 altebex.server 可改指向，默认为正式服务器 */
    internal val BASE_URL: String get() = System.getProperty("altebex.server") ?: "http://203.0.113.10:5001"

    /** 调服务端注册或登录，成功后存 token 到本地 */
    suspend fun login(account: String, password: String, register: Boolean): VerifyResult =
        withContext(Dispatchers.IO) {
            // No Authorization header is sent here. The register flag only changes the "mode"
            // field, and the device ID goes along for the server's device tracking.
            try {
                val json = JSONObject().apply {
                    put("account", account)
                    put("password", password)
                    put("mode", if (register) "register" else "login")
                    put("device_id", getDeviceId())
                }.toString()

                val conn = URL("$BASE_URL/api/login").openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.doOutput = true
                    conn.connectTimeout = 15000
                    conn.readTimeout = 15000

                    conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                    val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
                    val response = stream.bufferedReader().use { it.readText() }

                    val jo = JSONObject(response)
                    // On failure nothing is stored, and the server's error text, or a default
                    // message, is returned.
                    if (!jo.optBoolean("ok", false)) {
                        return@withContext VerifyResult(false, jo.optString("error", "登录失败"))
                    }
                    val tk = jo.optString("token", "")
                    val acct = jo.optString("phone", account)
                    // A success response without a token is treated as a failure, so a login state
                    // is never saved without a credential.
                    if (tk.isEmpty()) {
                        return@withContext VerifyResult(false, "服务器未返回登录凭证")
                    }
                    // Must come before fetchMe. apply updates the in-memory prefs at once, so
                    // fetchMe's isLoggedIn and getToken already see the new token.
                    prefs().edit().putString(KEY_TOKEN, tk).putString(KEY_LOGIN_ACCOUNT, acct).apply()
                    // 登录后立即拉一次最新状态
                    fetchMe()
                    // The fetchMe result is ignored, so login reports success even if the sync
                    // fails. A 401 during that sync would still clear the token just stored.
                    VerifyResult(true, "", account = acct)
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                VerifyResult(false, "网络错误：${e.message}")
            }
        }

    /** 调服务端校验卡密并激活，成功后存本地 */
    suspend fun verify(code: String, account: String = ""): VerifyResult = withContext(Dispatchers.IO) {
        // Activation needs a login so the server can bind the code to the Bearer token's account.
        if (!isLoggedIn()) return@withContext VerifyResult(false, "请先登录", needLogin = true)
        try {
            val json = JSONObject().apply { put("code", code) }.toString()

            val tk = getToken()
            val conn = URL("$BASE_URL/api/verify_code").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                if (tk.isNotEmpty()) conn.setRequestProperty("Authorization", "Bearer $tk")
                conn.doOutput = true
                conn.connectTimeout = 15000
                conn.readTimeout = 15000

                conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                val stream = if (conn.responseCode in 200..299) {
                    conn.inputStream
                } else {
                    conn.errorStream
                }
                val response = stream.bufferedReader().use { it.readText() }

                val jo = JSONObject(response)
                val success = jo.optBoolean("ok", false)

                // 401 = 本账号已在其他设备登录
                if (conn.responseCode == 401) {
                    onAuthRejected()
                    return@withContext VerifyResult(false, "该账号已在其他设备登录，请重新登录", needLogin = true)
                }

                if (!success) {
                    val errMsg = jo.optString("error", "激活码无效")
                    return@withContext VerifyResult(false, errMsg)
                }

                // A missing type becomes "5day". A missing expireAt becomes 0, which, with the
                // code saved below, makes isForever true.
                val type = jo.optString("type", "5day")
                val expireAt = jo.optLong("expireAt", 0)

                // 到期时间为负视为异常数据
                if (expireAt < 0) return@withContext VerifyResult(false, "服务器返回数据异常")

                // A non-blank caller-supplied account takes priority over the login account. The
                // code, account, type and expiry are then written together in one edit.
                val acct = if (account.isNotBlank()) account else getLoginAccount()

                // 存本地
                prefs().edit()
                    .putString(KEY_CODE, code)
                    .putString(KEY_ACCOUNT, acct)
                    .putString(KEY_TYPE, type)
                    .putLong(KEY_EXPIRE, expireAt)
                    .apply()

                VerifyResult(true, "", type = type, expireAt = expireAt, account = acct)
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            VerifyResult(false, "网络错误：${e.message}")
        }
    }

    /** 验证重置密码码（第一步） */
    suspend fun verifyReset(account: String, code: String): VerifyResult = withContext(Dispatchers.IO) {
        // First step of a password reset: no token is needed, and no local state is touched.
        try {
            val json = JSONObject().apply {
                put("account", account)
                put("code", code)
            }.toString()

            val conn = URL("$BASE_URL/api/verify_reset").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.doOutput = true
                conn.connectTimeout = 15000
                conn.readTimeout = 15000

                conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
                val response = stream.bufferedReader().use { it.readText() }

                val jo = JSONObject(response)
                if (!jo.optBoolean("ok", false)) {
                    return@withContext VerifyResult(false, jo.optString("error", "验证失败"))
                }
                // The server may return its own account value; the input account is used only when
                // it does not.
                val subId = jo.optString("account", account)
                VerifyResult(true, "", account = subId)
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            VerifyResult(false, "网络错误：${e.message}")
        }
    }

    /** 重置密码（第二步） */
    suspend fun resetPwd(account: String, newPwd: String, code: String): VerifyResult =
        withContext(Dispatchers.IO) {
            // Second step: sends the same code again with the new password. On success it returns
            // the input account and changes nothing locally.
            try {
                val json = JSONObject().apply {
                    put("account", account)
                    put("new_password", newPwd)
                    put("code", code)
                }.toString()

                val conn = URL("$BASE_URL/api/reset_pwd").openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.doOutput = true
                    conn.connectTimeout = 15000
                    conn.readTimeout = 15000

                    conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                    val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
                    val response = stream.bufferedReader().use { it.readText() }

                    val jo = JSONObject(response)
                    if (!jo.optBoolean("ok", false)) {
                        return@withContext VerifyResult(false, jo.optString("error", "重置失败"))
                    }
                    VerifyResult(true, "", account = account)
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                VerifyResult(false, "网络错误：${e.message}")
            }
        }

    /** 人类可读的剩余时间 */
    fun formatRemaining(): String {
        // Days and hours are whole-number divisions. 90061 seconds gives 1 day and 1 hour
        // ("1天1小时"), and 3000 seconds gives 0 hours, so the minutes branch shows 50.
        if (!isActivated()) return "未激活"
        if (isForever()) return "永久有效"
        val sec = remainingSeconds()
        val days = sec / 86400
        val hours = (sec % 86400) / 3600
        return when {
            days > 0 -> "${days}天${hours}小时"
            hours > 0 -> "${hours}小时"
            else -> "${sec / 60}分钟"
        }
    }

    /**
     * 功能门禁：未登录 → NEED_LOGIN；已激活 → ACTIVATED；
     * 否则调 reportUse 上报一次使用（成功 OK，被挤下线 NEED_LOGIN，其余 EXHAUSTED）
     */
    suspend fun gateFeature(): GateResult = withContext(Dispatchers.IO) {
        // 1) 没登录 → 强制登录
        if (!isLoggedIn()) return@withContext GateResult.NEED_LOGIN
        // 2) 已激活（含VIP）→ 直接放行
        if (isActivated()) return@withContext GateResult.ACTIVATED
        // 3) 调 /api/use 上报使用
        val r = reportUse()
        // Because reportUse counts a use on the server, each non-activated call here uses up one
        // trial. A 401 or missing login maps to NEED_LOGIN, and any other failed result without
        // needLogin maps to EXHAUSTED.
        when {
            r.ok -> GateResult.OK
            r.needLogin -> GateResult.NEED_LOGIN
            else -> GateResult.EXHAUSTED
        }
    }
}
