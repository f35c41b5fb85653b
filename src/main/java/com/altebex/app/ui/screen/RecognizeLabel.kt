/*
 * Row label that shows a busy text while processing and the confirm text otherwise, both semi-bold
 * at 16sp.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.RecognizeLabel(processing: Boolean) {
    Text(
        if (processing) "识别中…" else "🔍 确定识别",
        fontSize = 16.sp, fontWeight = FontWeight.SemiBold
    )
}
