/*
 * Renders the activate button's text from the shared verifying flag, switching to a verifying
 * message while a code check runs and back to the activate label afterwards.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ActivateButtonLabel(verifying: MutableState<Boolean>) {

    Text(
        if (verifying.value)
            "校验中…"
        else
            "激活",

        fontSize =
            16.sp,

        fontWeight =
            FontWeight.SemiBold
    )

}
