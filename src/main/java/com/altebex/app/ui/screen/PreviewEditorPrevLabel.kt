/*
 * Row-scoped left-chevron label at 14.sp that inherits its color and weight.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val previewEditorPrevLabel: @Composable RowScope.() -> Unit = {
    Text("‹", fontSize = 14.sp)
}
