/*
 * Navigation destination content that ignores its back-stack entry and always shows HistoryScreen
 * with no arguments.
 */
package com.altebex.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.altebex.app.ui.screen.HistoryScreen

internal val historyDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HistoryScreen()
}
