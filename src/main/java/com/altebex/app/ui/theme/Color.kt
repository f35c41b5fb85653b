package com.altebex.app.ui.theme

import androidx.compose.ui.graphics.Color

val darkGray = Color(0xFF1E1E22)
val orange = Color(0xFFFF6B1A)
val textPrimary = Color(0xFF2D3436)
val textSecondary = Color(0xFF636E72)

// Capitalised names used by some screens; same colours (JVM names kept apart from the getters above)
@get:JvmName("getOrangeColor") val Orange = orange
@get:JvmName("getTextSecondaryColor") val TextSecondary = textSecondary
