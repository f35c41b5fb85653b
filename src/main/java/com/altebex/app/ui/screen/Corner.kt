/*
 * Holds a single Compose Offset, named bmp, as an immutable value.
 */
package com.altebex.app.ui.screen

import androidx.compose.ui.geometry.Offset

data class Corner(val bmp: Offset)
