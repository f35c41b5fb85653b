package com.altebex.app.ui.screen

// ════════════════════════════════════════════════════════════════════════════
// STROKE OBJECT
// ════════════════════════════════════════════════════════════════════════════
data class StrokeObj(
    val kind: Int = 0,
    val color: Int = android.graphics.Color.BLACK,
    val width: Float = 0.02f,
    val pts: List<Pair<Float,Float>> = emptyList()
)
