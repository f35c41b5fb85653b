/*
 * Renders a row button that flips a shared boolean orientation flag on each click and labels
 * itself from that flag's current value, in white semibold text. Both the click handler and the
 * label go through the isVertical and setVertical helpers on the same state.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

class OrientationButton(
    private val verticalState: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The click handler is remembered once for the lifetime of this composition
        TextButton(onClick = remember { { setVertical(verticalState, !isVertical(verticalState)) } }) {
        // The label comes from the same flag that the click inverts, so true shows 纵向 and false
        // shows 横向.
        Text(
            text = if (isVertical(verticalState)) "纵向" else "横向",
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        )
    }
    }
}
