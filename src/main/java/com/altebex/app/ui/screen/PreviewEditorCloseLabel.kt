/*
 * Picks the text of the editor's close button from the shared active-tool state: 取消 while any tool
 * is open, otherwise ✕.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class PreviewEditorCloseLabel(
    private val activeTool: MutableState<Int>
) {
    @Composable
    operator fun RowScope.invoke() {
                            // Tool 0 is the normal state, so any other value, such as 5, shows 取消.
                            val label = if (getActiveTool(activeTool) != 0) "取消" else "✕"
                            Text(label, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        }
}
