/*
 * Row-scoped flip label at 12.sp SemiBold, the same size and weight as PreviewEditorRotateLabel,
 * so the two tool buttons match.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val previewEditorFlipLabel: @Composable RowScope.() -> Unit = {
    Text(
        "⇋ 翻转",
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}
