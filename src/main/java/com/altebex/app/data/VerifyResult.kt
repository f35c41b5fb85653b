package com.altebex.app.data

/** 服务端调用结果：ok 为 false 时 error 为错误信息，needLogin 表示需要重新登录 */
data class VerifyResult(
    val ok: Boolean,
    val error: String = "",
    val type: String = "",
    val expireAt: Long = 0L,
    val account: String = "",
    val needLogin: Boolean = false
)
