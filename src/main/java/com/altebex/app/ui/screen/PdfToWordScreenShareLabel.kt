/*
 * Row-scoped share label with default styling, reached through PdfToWordScreenLabels.shareLabel.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PdfToWordScreenShareLabel: @Composable RowScope.() -> Unit = {
                                Text("📤 分享")
                            }
