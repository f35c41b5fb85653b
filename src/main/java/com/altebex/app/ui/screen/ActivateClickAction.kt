/*
 * Click handler for the activate button that ignores blank codes and otherwise launches
 * activateWithCode in the given scope, which later clears verifying and increments refreshTick.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ActivateClickAction(
    private val scope: CoroutineScope,
    private val code: MutableState<String>,
    private val verifying: MutableState<Boolean>,
    private val activateMsg: MutableState<String>,
    private val activateOk: MutableState<Boolean>,
    private val activateDialogTitle: MutableState<String>,
    private val activateDialogMsg: MutableState<String>,
    private val showActivateDialog: MutableState<Boolean>,
    private val refreshTick: MutableState<Int>
) : Function0<Unit> {
    override fun invoke(){
                    // A blank or whitespace-only code returns without launching anything, so
                    // verifying stays false.
                    if (code.value.isNotBlank()) {
                    // These are set before launching, so the label and old message change at once
                    // rather than after the suspend call finishes.
                    verifying.value = true; activateMsg.value = ""
                    scope.launch {
                        activateWithCode(
                            code, activateOk, activateMsg, activateDialogTitle, activateDialogMsg,
                            showActivateDialog, verifying, refreshTick
                        )
                    }
                }
    }

}
