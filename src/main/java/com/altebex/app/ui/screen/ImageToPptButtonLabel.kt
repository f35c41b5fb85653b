/*
 * Label for the PPT generation button, switching between a busy text and the normal title based on
 * the shared generating flag.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ImageToPptButtonLabel(generating: MutableState<Boolean>) {
    // Reading generating.value here makes the label recompose whenever the flag flips.
    Text(if (generating.value) "生成中…" else "📊 生成PPT文档",
        fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}
