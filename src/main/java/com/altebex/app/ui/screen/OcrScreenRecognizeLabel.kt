/*
 * Row-scoped composable label for the recognize button. Because it reads the recognizing state, it
 * recomposes when recognition starts or ends and switches between the busy text and the idle
 * prompt.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class OcrScreenRecognizeLabel(private val recognizing: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = if (recognizing.value) "服务器识别中…" else "🌐 识别全部文字",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
