/*
 * Row-scoped search label at 16.sp SemiBold, larger than the default-styled open and share labels,
 * reached through PdfToWordScreenLabels.searchLabel.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val PdfToWordScreenSearchLabel: @Composable RowScope.() -> Unit = {
                    Text("🔎 搜索本机 PDF 文件", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
