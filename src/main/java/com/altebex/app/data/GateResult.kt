/*
 * Lists the four outcomes a gate check can report to callers.
 */
package com.altebex.app.data

enum class GateResult { ACTIVATED, OK, NEED_LOGIN, EXHAUSTED }
