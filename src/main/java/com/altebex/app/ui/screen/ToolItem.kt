/*
 * Immutable entry for one tool: its labels, icon string, Compose colour and route string.
 */
package com.altebex.app.ui.screen

import androidx.compose.ui.graphics.Color

data class ToolItem(
    val title: String,
    val subtitle: String,
    val icon: String,
    val color: Color,
    val route: String,
)
