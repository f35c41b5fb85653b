/*
 * Draws a paging strip for a preview editor: a faint divider line, a gap and, only when there is
 * more than one page, previous and next buttons around a "current/total" counter. The class keeps
 * no state of its own. It reads and writes the page index, scale and offset states passed in by
 * the caller, so any composable that reads those states recomposes when a button changes them. The
 * caller renders it by invoking the instance like a function inside a composable.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.lastIndex
import kotlin.ranges.coerceAtMost

/**
 * The buttons keep pageIndex within 0..pages.lastIndex. scale and offset are shared with whatever
 * draws the zoomed page, which is why the buttons write them.
 */
internal class PreviewEditorPageControls(
    private val pages: List<EditablePage>,
    private val pageIndex: MutableState<Int>,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) {
    /**
     * The invoke operator lets a caller write controls() in composition, so the instance behaves
     * like a composable function.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A 1dp-tall full-width box filled with a transparent-grey-transparent gradient, so
            // the line fades out at both ends.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color.Transparent, Color(0xFF44444C), Color.Transparent)
                        )
                    )
                    .padding(top = 0.dp)
            )
            Spacer(Modifier.height(10.dp))
            // With zero or one page the row and its trailing spacer are skipped, leaving only the
            // divider and the 10dp gap.
            if (pages.size > 1) {
                // The previous button is disabled at index 0, and the onClick also clamps with
                // coerceAtLeast(0), so a stray click can't go negative.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Changing the page also resets zoom and pan.
                    OutlinedButton(
                        onClick = {
                            pageIndex.value = (pageIndex.value - 1).coerceAtLeast(0)
                            scale.value = 1f
                            offset.value = Offset.Zero
                        },
                        enabled = pageIndex.value > 0,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 3.dp),
                    ) { Text("上一页") }
                    // Shows the index one-based, for example pageIndex 0 of 3 pages reads "1/3".
                    Text(
                        "${pageIndex.value + 1}/${pages.size}",
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp),
                        color = Color.White.copy(0.85f),
                        fontSize = 13.sp
                    )
                    // With 3 pages lastIndex is 2, so a click at index 1 moves to 2, where the
                    // button disables. coerceAtMost guards the upper bound the same way.
                    OutlinedButton(
                        onClick = {
                            pageIndex.value = (pageIndex.value + 1).coerceAtMost(pages.lastIndex)
                            scale.value = 1f
                            offset.value = Offset.Zero
                        },
                        enabled = pageIndex.value < pages.lastIndex,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 3.dp),
                    ) { Text("下一页") }
                }
                // Adds bottom space only when the paging row is shown.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
