/*
 * Immutable record of a member's code, account, type and expiry fields.
 */
package com.altebex.app.data

data class MemberInfo(
    val code: String,
    val account: String,
    val type: String,
    val expireAt: Long,
    val forever: Boolean
)
