package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Minus sign at 15.sp, styled the same as the plus label, PreviewEditorPlusLabel.
 */
internal val PreviewEditorMinusLabel: @Composable RowScope.() -> Unit = {
                    Text("-", color = Color(0xFFCCCCCC), fontSize = 15.sp)
                }
