package com.altebex.app.ui.screen

// ════════════════════════════════════════════════════════════════════════════
// STICKER OBJECT  — position/size in normalised 0..1 coords
// ════════════════════════════════════════════════════════════════════════════
data class StickerObj(
    val emoji: String = "😀",
    val x: Float = 0.5f,
    val y: Float = 0.5f,
    val size: Float = 0.16f
)
