/*
 * Holds a page bitmap with its text overlay, bubble settings and extra TextObj entries.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap

/**
 * Only bmp lacks a default, so a bitmap alone builds a page.
 */
data class PdfPage(val bmp: Bitmap, val text: String="", val textX: Float=0.5f, val textY: Float=0.5f, val textColor: Int=android.graphics.Color.BLACK, val textSize: Float = 0.08f,val bubbleType: Int = 0,val bubbleW: Float = 0f,val bubbleH: Float = 0f,val bubbleColor: Int = android.graphics.Color.WHITE,val bubbleAlpha: Float = 1f,val textOutline: Boolean=false, val texts: List<TextObj>   = emptyList())
