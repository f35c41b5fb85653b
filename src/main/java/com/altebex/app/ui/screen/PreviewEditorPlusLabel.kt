package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Plus sign at 15.sp, styled the same as the minus label, PreviewEditorMinusLabel.
 */
internal val PreviewEditorPlusLabel: @Composable RowScope.() -> Unit = {
                    Text("+", color = Color(0xFFCCCCCC), fontSize = 15.sp)
                }
