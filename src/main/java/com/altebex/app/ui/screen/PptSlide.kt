/*
 * Holds a slide bitmap with its text overlay, font, bubble settings and extra TextObj entries.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap

/**
 * Unlike PdfPage, textSize is an Int, and textPos and textFont are added; only bmp needs a value.
 */
data class PptSlide( val bmp: Bitmap,val text: String = "",val textPos: Int = 0,val textColor: Int = android.graphics.Color.BLACK,val textSize: Int = 10,val textX: Float = 0.5f, val textY: Float = 0.5f,
    val bubbleType: Int =0,
    val bubbleW: Float = 0f, // 泡泡寬度
    val bubbleH: Float = 0f, // 泡泡高度
    val bubbleColor: Int = android.graphics.Color.WHITE,//泡泡顏色
    val bubbleAlpha: Float = 1f, // 泡泡透明度
    val textOutline: Boolean = false,
    val textFont: Int = 0, val texts: List<TextObj>   = emptyList())
