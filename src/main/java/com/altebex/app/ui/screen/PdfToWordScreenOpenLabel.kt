/*
 * Row-scoped open label with default styling, reached through PdfToWordScreenLabels.openLabel.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PdfToWordScreenOpenLabel: @Composable RowScope.() -> Unit = {
                                Text("打开")
                            }
