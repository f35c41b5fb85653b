package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Shares its color, size and weight with PreviewEditorShareLabel, so Save and Share match. Change
 * both together.
 */
internal val PreviewEditorSaveLabel: @Composable RowScope.() -> Unit = {
                    Text(
                        text = "保存",
                        color = Color(0xFF4FC3F7),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
