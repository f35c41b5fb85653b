package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Right-chevron pair of previewEditorPrevLabel; keep both at 14.sp so they match.
 */
internal val previewEditorNextLabel: @Composable RowScope.() -> Unit = {
    Text("›", fontSize = 14.sp)
}
