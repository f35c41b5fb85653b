/*
 * Shows a small Text inside a row whose wording and colour follow the editMode state: orange in
 * edit mode and light blue otherwise.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.altebex.app.ui.theme.orange

// Label of the toggle between placing the text and moving the image
class TextPlaceModeLabel(private val editMode: MutableState<Boolean>) {

    @Composable
    fun RowScope.Label() {
        // Reading editMode.value during composition makes this label recompose whenever the mode
        // flips.
        Text(
            text       = if (editMode.value) "🎯 定位" else "✋ 移动",
            color      = if (editMode.value) orange else Color(0xFF4FC3F7),
            fontSize   = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
