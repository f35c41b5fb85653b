/*
 * Builds the horizontal thumbnail strip for the stitch screen, one column per bitmap in the shared
 * list, with controls to rotate, move left, move right or remove each image. Every control
 * replaces bitmaps.value with a new list rather than mutating the old one, so Compose sees a state
 * change and recomposes. Every edit also clears generatedFile and pptFile, so any previously
 * produced output is discarded and must be regenerated from the new images and order.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.altebex.app.ui.theme.Orange

internal class ImageStitchScreenRowContent(private val bitmaps: androidx.compose.runtime.MutableState<List<android.graphics.Bitmap>>, private val generatedFile: androidx.compose.runtime.MutableState<java.io.File?>, private val pptFile: androidx.compose.runtime.MutableState<java.io.File?>) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
        val list = bitmaps.value
        // Items have no keys and are identified only by index, so the per-item remember(i) blocks
        // are tied to positions, not to particular bitmaps. Each lambda reads bitmaps.value when
        // clicked, so it acts on the current list.
        lazyRow.items(list.size, null, { null }) { i ->
            val bitmap = list[i]
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // Tapping a thumbnail rotates that image by 90 degrees
                val onImageClick = remember(i) {
                    {
                        // This copies the list so the replacement below becomes a new state value.
                        val rotated = bitmaps.value.toMutableList()
                        val source = rotated[i]
                        val matrix = android.graphics.Matrix().apply { postRotate(90f) }
                        // postRotate(90f) turns the image clockwise, and createBitmap returns a
                        // new bitmap with width and height swapped, so a 400x300 image becomes
                        // 300x400. Passing true filters the result.
                        rotated[i] = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                        bitmaps.value = rotated
                        // The rotated image invalidates any stitched file or slide file built
                        // earlier.
                        generatedFile.value = null
                        pptFile.value = null
                    }
                }
                androidx.compose.foundation.Image(bitmap.asImageBitmap(), null, Modifier.size(72.dp).background(Color(0xFFEEEEEE), RoundedCornerShape(8.dp)).clickable(onClick = onImageClick))
                Spacer(Modifier.height(2.dp))
                Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("·")
                    // The first item cannot move left, so its arrow is greyed and its click is
                    // disabled. Because of this, the swap with i - 1 never runs at index 0.
                    val tint = if (i == 0) Color(0xFFCCCCCC) else Orange
                    val enabled = i > 0
                    val onMoveLeft = remember(i) {
                        {
                            val moved = bitmaps.value.toMutableList()
                            java.util.Collections.swap(moved, i, i - 1)
                            bitmaps.value = moved
                            generatedFile.value = null
                            pptFile.value = null
                        }
                    }
                    Text("◀", modifier = Modifier.clickable(enabled, onClick = onMoveLeft), tint, fontSize = 14.sp)
                    // This mirrors the left arrow: the last item's right arrow is disabled, which
                    // keeps i + 1 within bounds. With a single image, both arrows are disabled.
                    val tintRight = if (i == bitmaps.value.lastIndex) Color(0xFFCCCCCC) else Orange
                    val enabledRight = i < bitmaps.value.lastIndex
                    val onMoveRight = remember(i) {
                        {
                            val moved = bitmaps.value.toMutableList()
                            java.util.Collections.swap(moved, i, i + 1)
                            bitmaps.value = moved
                            generatedFile.value = null
                            pptFile.value = null
                        }
                    }
                    Text("▶", modifier = Modifier.clickable(enabledRight, onClick = onMoveRight), tintRight, fontSize = 14.sp)
                    val onRemove = remember(i) {
                        {
                            // Removal builds a new list without index i. The following items shift
                            // down one index, and their controls recompose with the new positions.
                            bitmaps.value = bitmaps.value.toMutableList().also { it.removeAt(i) }
                            generatedFile.value = null
                            pptFile.value = null
                        }
                    }
                    // Remove is always enabled, including on the last remaining image, which
                    // leaves an empty list.
                    Text("✕", modifier = Modifier.clickable(onClick = onRemove), Color(0xFFE74C3C), fontSize = 14.sp)
                }
            }
        }
    }
}
