/*
 * Provides the label content for the stitch action inside a Row scope. It shows one label while
 * the shared saving flag is true and another otherwise, both in 15sp semibold text.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ImageStitchScreenSaveLabel(private val saving: androidx.compose.runtime.MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        val label = if (saving.value) "保存中…" else "🖼 拼成长图"
        Text(label, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
