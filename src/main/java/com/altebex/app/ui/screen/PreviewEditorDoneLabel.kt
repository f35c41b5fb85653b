/*
 * Row-scoped done label in green 0xFF00B894 at 16.sp Bold, the heaviest weight among the
 * preview-editor labels, which sets it apart from the blue 14.sp SemiBold save and share labels.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val PreviewEditorDoneLabel: @Composable RowScope.() -> Unit = {
                    Text(
                        text = "完成",
                        color = Color(0xFF00B894),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
