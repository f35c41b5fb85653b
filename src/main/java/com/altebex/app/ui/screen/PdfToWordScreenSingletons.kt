package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Shared composable lambda instances used by the PDF-to-Word screen.
object PdfToWordScreenSingletons {
    internal val lambda1: @Composable () -> Unit = PdfToWordScreenLambda1
    /**
     * These four take a RowScope receiver, so they fit row-shaped slots such as a button's
     * content; lambda1 takes none.
     */
    internal val lambda2: @Composable RowScope.() -> Unit = PdfToWordScreenLambda2
    internal val lambda3: @Composable RowScope.() -> Unit = PdfToWordScreenLambda3
    internal val lambda4: @Composable RowScope.() -> Unit = PdfToWordScreenLambda4
    internal val lambda5: @Composable RowScope.() -> Unit = PdfToWordScreenLambda5
}
