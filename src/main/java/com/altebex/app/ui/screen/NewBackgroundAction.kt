/*
 * Builds a solid-colour slide from the dialog's background settings, appends it to the slide list,
 * selects it and closes the dialog. Its state fields are shared with the dialog and the slide
 * editor.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.runtime.MutableState

internal class NewBackgroundAction(private val bgH: MutableState<Int>, private val bgW: MutableState<Int>, private val bgColor: MutableState<Int>, private val bgText: MutableState<String>, private val slides: MutableState<List<PptSlide>>, private val selected: MutableState<Int>, private val showNewBg: MutableState<Boolean>, private val generatedFile: MutableState<java.io.File?>) : () -> Unit {
    override fun invoke() {
            val width = 1200
            // Width is fixed at 1200 and height keeps the chosen aspect ratio with integer
            // division: for example, bgH 9 and bgW 16 give 9*1200/16 = 675. Results below 1 are
            // raised to 1.
            val height = (bgH.value * width / bgW.value).coerceAtLeast(1)
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val c = bgColor.value
            Canvas(bmp).drawColor(c)
            var slide = PptSlide(bmp)
            val txt = bgText.value
            if (txt.isNotBlank()) {
                // 按背景亮度选择黑色或白色文字
                val lum = (Color.red(c)*299 + Color.green(c)*587 + Color.blue(c)*114) / 1000
                slide = slide.copy(text = txt, textPos = 2,
                    textColor = if (lum > 150) Color.BLACK else Color.WHITE, textSize = 12)
            }
            // Assigns a new list instead of mutating the old one, so the state change is seen.
            slides.value = slides.value + slide
            selected.value = slides.value.lastIndex
            // The earlier generated file no longer matches the slides, so its reference is
            // cleared.
            showNewBg.value = false; generatedFile.value = null
    }
}
