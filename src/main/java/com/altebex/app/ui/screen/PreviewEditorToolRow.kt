/*
 * Draws the bottom row of five editor tool tabs, each a circled glyph over a label, and gives each
 * tab its click action. The row reads activeTool to pick the highlighted tab. Every click runs a
 * CommitAndExitInputAction built from that tab's key and active flag plus the text-editing, page,
 * sticker and crop states passed to the constructor. The class keeps no state of its own and only
 * forwards the caller's holders, so any change to activeTool moves the highlight on the next
 * recomposition.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.altebex.app.ui.theme.orange

// ── 底部图标 Tab（涂鸦/贴纸/文字/马赛克/裁剪）──────
internal class PreviewEditorToolRow(private val curTextsOf: State<List<TextObj>>, private val curPage: State<EditablePage>, private val onUpdatePage: (Int, EditablePage) -> Unit, private val keyboard: SoftwareKeyboardController?, private val activeTool: MutableState<Int>, private val activeIdx: MutableState<Int?>, private val inputMode: MutableState<Boolean>, private val editText: MutableState<String>, private val editColor: MutableState<Int>, private val editSize: MutableState<Int>, private val editX: MutableState<Float>, private val editY: MutableState<Float>, private val editOutline: MutableState<Boolean>, private val editFont: MutableState<Int>, private val editBubble: MutableState<Int>, private val editBubbleColor: MutableState<Int>, private val editBubbleW: MutableState<Float>, private val editBubbleH: MutableState<Float>, private val editBubbleAlpha: MutableState<Float>, private val pageIndex: MutableState<Int>, private val transformMode: MutableState<Boolean>, private val selectedSticker: MutableState<Int?>, private val cropL: MutableState<Float>, private val cropT: MutableState<Float>, private val cropR: MutableState<Float>, private val cropB: MutableState<Float>, private val cropRatio: MutableState<Int>) {

   /**
    * Must be called from composition; reading activeTool.value here makes the row recompose when
    * the selected tool changes.
    */
   @Composable
   operator fun invoke() {
      Row(
         modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
         horizontalArrangement = Arrangement.SpaceEvenly,
         verticalAlignment = Alignment.CenterVertically
      ) {
         // The keys 1 to 5 are compared against activeTool, and a tab is active only on an exact
         // match, so a value such as 0 highlights no tab.
         listOf(1 to "涂鸦", 2 to "贴纸", 3 to "文字", 4 to "马赛克", 5 to "裁剪").forEach { (key, label) ->
            val active: Boolean = activeTool.value == key
            // Glyph shown in the circle; the else branch is never reached because only keys 1 to 5
            // are iterated.
            val tall: String = when (key) {
               1 -> "\uD83D\uDD8A"
               2 -> "\uD83D\uDE00"
               3 -> "T"
               4 -> "▦"
               5 -> "✂"
               else -> ""
            }

            // The action is cached per tab and rebuilt only when a listed key changes, for example
            // when active flips because another tool was chosen; the MutableState holders are not
            // keys, so the cached action keeps the holders it was first built with.
            val onClick: () -> Unit = remember(curTextsOf, curPage, onUpdatePage, keyboard, active, key) {
               CommitAndExitInputAction(
                  active,
                  key,
                  keyboard,
                  activeIdx,
                  inputMode,
                  curTextsOf,
                  editText,
                  editColor,
                  editSize,
                  editX,
                  editY,
                  editOutline,
                  editFont,
                  editBubble,
                  editBubbleColor,
                  editBubbleW,
                  editBubbleH,
                  editBubbleAlpha,
                  onUpdatePage,
                  curPage,
                  pageIndex,
                  activeTool,
                  transformMode,
                  selectedSticker,
                  cropL,
                  cropT,
                  cropR,
                  cropB,
                  cropRatio
               )
            }

            // Modifier order matters: clip comes before clickable so the press feedback is
            // rounded, and background comes before padding so the highlight also covers the padded
            // area.
            Column(
               modifier = Modifier
                  .clip(RoundedCornerShape(12.dp))
                  .clickable(onClick = onClick)
                  .background(if (active) Color(0xFF2E2E34) else Color.Transparent)
                  .padding(horizontal = 12.dp, vertical = 6.dp),
               horizontalAlignment = Alignment.CenterHorizontally
            ) {
               // Active tabs get a 2 dp orange ring and their own fill; inactive tabs get a
               // thinner 1 dp grey ring on a different fill.
               Box(
                  modifier = Modifier
                     .size(46.dp)
                     .border(if (active) 2.dp else 1.dp, if (active) orange else Color(0xFF444444), CircleShape)
                     .background(if (active) Color(0x33FF9800) else Color(0xFF26262C), CircleShape),
                  contentAlignment = Alignment.Center
               ) {
                  // The text tool draws a bold T whose colour follows the active state, while the
                  // other tools show their glyph without a tint.
                  if (key == 3) {
                     Text(
                        "T",
                        color = if (active) orange else Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                     )
                  } else {
                     Text(tall, fontSize = 22.sp)
                  }
               }

               Spacer(Modifier.height(3.dp))
               // Label colour and weight follow the same active flag as the ring, so icon and
               // label highlight together.
               Text(
                  label,
                  color = if (active) orange else Color(0xFFCCCCCC),
                  fontSize = 10.sp,
                  fontWeight = if (active) FontWeight.Bold else FontWeight.Normal
               )
            }
         }
      }
   }
}
