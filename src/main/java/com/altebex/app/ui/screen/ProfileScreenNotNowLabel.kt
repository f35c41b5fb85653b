package com.altebex.app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.altebex.app.ui.theme.textSecondary

/**
 * Reads "Not now"; muted textSecondary color marks it as the lesser choice.
 */
internal val profileScreenNotNowLabel: @Composable RowScope.() -> Unit = {
    Text("暂不更新", color = textSecondary)
}
