/*
 * Row-scoped composable label for the confirm button, showing how many lines are selected. The
 * count is fixed when the instance is built, so a changed selection needs a new instance.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class OcrScreenSelectedTextLabel(private val selectedCount: Int) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = "✅ 确定选中的文字（$selectedCount 行）",
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
