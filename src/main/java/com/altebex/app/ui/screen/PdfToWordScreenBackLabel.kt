/*
 * Row-scoped back label in white at the default size, exposed to the screen through
 * PdfToWordScreenLabels.backLabel.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val PdfToWordScreenBackLabel: @Composable RowScope.() -> Unit = {
                    Text("‹ 返回", color = Color.White)
                }
