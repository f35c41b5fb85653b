/*
 * Immutable settings for one text item: content, colour, size, outline, font, a position
 * defaulting to 0.5 on both axes, and bubble style.
 */
package com.altebex.app.ui.screen

import android.graphics.Color

data class TextObj(
    val text: String = "",
    val color: Int = Color.BLACK,
    val size: Int = 10,
    val x: Float = 0.5f,
    val y: Float = 0.5f,
    val outline: Boolean = false,
    val font: Int = 0,
    val bubbleType: Int = 0,
    val bubbleColor: Int = Color.WHITE,
    val bubbleW: Float = 0f,
    val bubbleH: Float = 0f,
    val bubbleAlpha: Float = 1f,
)
