package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Right-chevron pair of previewEditorLambda8; keep both at 14.sp so they match.
 */
internal val previewEditorLambda9: @Composable RowScope.() -> Unit = {
    Text("›", fontSize = 14.sp)
}
