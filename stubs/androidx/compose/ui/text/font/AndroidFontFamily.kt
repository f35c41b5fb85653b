/*
 * Stand-in for Android's androidx.compose.ui.text.font.FontFamily(android.graphics.Typeface): the
 * family that the typeface stands for (serif, monospace or sans serif), in its weight and slant.
 */
package androidx.compose.ui.text.font

import android.graphics.Typeface

fun FontFamily(typeface: Typeface): FontFamily = when (typeface) {
    Typeface.SERIF -> FontFamily.Serif
    Typeface.MONOSPACE -> FontFamily.Monospace
    else -> FontFamily.SansSerif
}
