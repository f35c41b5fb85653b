/*
 * Focuses the edit field and shows the keyboard after a 120 ms wait, but only while input mode is
 * on.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay

internal suspend fun focusAndShowKeyboard(editFocus: FocusRequester, kb: SoftwareKeyboardController?, inputMode: MutableState<Boolean>) {
    if (!inputModeValue(inputMode)) return
    // Separate guards let show run even if requestFocus throws, and a null controller skips it.
    delay(120); try { editFocus.requestFocus() } catch (_: Throwable) {}; try { kb?.show() } catch (_: Throwable) {}
}
