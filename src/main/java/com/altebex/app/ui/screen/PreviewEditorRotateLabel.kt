/*
 * Row-scoped rotate label at 12.sp SemiBold, styled like previewEditorFlipLabel; change them
 * together to keep the tool labels matched.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val PreviewEditorRotateLabel: @Composable RowScope.() -> Unit = {
                    Text("↻ 旋转", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
