/*
 * Stores each edit of the activation code uppercased in the shared code state.
 */
package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState

internal class UppercaseCodeAction(
    private val code: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String){
       code.value = it.uppercase() }

}
