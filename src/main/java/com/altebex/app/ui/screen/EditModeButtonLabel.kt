/*
 * Builds the row content for the edit mode button, with its label text and color following the
 * current edit mode state.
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

/**
 * Reading editMode.value inside the lambda makes the label recompose when the mode flips, showing
 * orange when true and light blue when false.
 */
private fun editModeButtonLabel(
    editMode: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    Text(
        if (editMode.value) "🎯 定位" else "✋ 移动",
        color    = if (editMode.value) orange else Color(0xFF4FC3F7),
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
