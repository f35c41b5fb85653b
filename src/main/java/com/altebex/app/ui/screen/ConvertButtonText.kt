/*
 * Draws the convert button's label inside a Row, showing the in-progress text while generating is
 * true and the convert prompt otherwise.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ConvertButtonText(generating: MutableState<Boolean>) {
    Text(
        if (getGenerating(generating)) "生成中…" else "📄 确定转换（生成PDF）",
        fontSize = 16.sp, fontWeight = FontWeight.SemiBold
    )
}
