package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Shared composable lambda instances used by the PDF-to-Word screen.
object PdfToWordScreenLabels {
    internal val title: @Composable () -> Unit = PdfToWordScreenTitle
    /**
     * These four take a RowScope receiver, so they fit row-shaped slots such as a button's
     * content; title takes none.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = PdfToWordScreenBackLabel
    internal val searchLabel: @Composable RowScope.() -> Unit = PdfToWordScreenSearchLabel
    internal val openLabel: @Composable RowScope.() -> Unit = PdfToWordScreenOpenLabel
    internal val shareLabel: @Composable RowScope.() -> Unit = PdfToWordScreenShareLabel
}
