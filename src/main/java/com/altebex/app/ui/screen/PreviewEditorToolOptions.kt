/*
 * Builds the option panel of the picture editor for whichever tool code activeTool holds. The
 * caller owns every MutableState and State passed in, and invoke reads and writes them directly.
 * Brush, mosaic and crop-ratio controls only change those states. Sticker, rotate and mirror
 * actions are passed to applyStickerToPage, rotatePageBy and MirrorPageAction along with the
 * history holders. Text controls change the edit state first and then, when activeIdx points at a
 * text on curPage, send a rebuilt page to onUpdatePage. cur, pages, textsOf and presets are plain
 * values fixed when the object is built, while the state holders are read when each event fires.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.altebex.app.ui.theme.Orange

/**
 * 大预览图片编辑弹窗 - 工具选项面板：
 *
 * 按当前选中的工具显示对应的选项。
 */
internal class PreviewEditorToolOptions(
    private val activeTool: MutableState<Int>,
    private val presets: List<Pair<String, Int>>,
    private val drawColor: MutableState<Int>,
    private val drawWidth: MutableState<Float>,
    private val cur: EditablePage,
    private val onUpdatePage: (Int, EditablePage) -> Unit,
    private val pages: List<EditablePage>,
    private val historyStack: MutableState<List<List<EditablePage>>>,
    private val historyIndex: MutableState<Int>,
    private val pageIndex: MutableState<Int>,
    private val selectedSticker: MutableState<Int?>,
    private val activeIdx: MutableState<Int?>,
    private val inputMode: MutableState<Boolean>,
    private val editText: MutableState<String>,
    private val editColor: MutableState<Int>,
    private val editSize: MutableState<Int>,
    private val editX: MutableState<Float>,
    private val editY: MutableState<Float>,
    private val editOutline: MutableState<Boolean>,
    private val editFont: MutableState<Int>,
    private val editBubble: MutableState<Int>,
    private val editBubbleColor: MutableState<Int>,
    private val editBubbleW: MutableState<Float>,
    private val editBubbleH: MutableState<Float>,
    private val editBubbleAlpha: MutableState<Float>,
    private val curTextsOf: State<List<TextObj>>,
    private val curPage: State<EditablePage>,
    private val mosaicKind: MutableState<Int>,
    private val mosaicWidth: MutableState<Float>,
    private val cropRatio: MutableState<Int>,
    private val cropR: MutableState<Float>,
    private val cropL: MutableState<Float>,
    private val cropB: MutableState<Float>,
    private val cropT: MutableState<Float>,
    private val textsOf: List<TextObj>,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) {
    // Shows the option controls for the tool in activeTool. Text options also write straight into
    // the selected text on the current page.
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
            // Every tool branch stacks its rows inside this one column, which has 12dp horizontal
            // and 8dp vertical padding. For an unknown tool code the column is left empty, so only
            // its padding takes space.
            Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
                // Tool codes: 1 brush, 2 sticker, 3 text, 4 mosaic, 5 crop. Any other value leaves
                // the panel empty.
                when (activeTool.value) {
                    // ── 画笔（颜色 + 粗细）──
                    1 -> {
                        // Brush colour row with one circular swatch per entry in presets, in list
                        // order. Only the Int half of each pair is used, and the name half is
                        // ignored. Tapping a swatch sets drawColor and nothing else, so no page
                        // update or history entry is made here.
                        Row(Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically) {
                            // Grey 12sp labels with an end padding of 6dp head every option row.
                            // The brush and mosaic rows keep this style so their controls line up.
                            Text("颜色", color = Color(0xFFAAAAAA), fontSize = 12.sp,
                                modifier = Modifier.padding(end = 6.dp))
                            for ((_, c) in presets) {
                                // Selection is an exact Int match, so a draw colour not among the
                                // presets shows no swatch as selected.
                                val sel = drawColor.value == c
                                // Padding comes first in the modifier chain, so the 8dp gap lies
                                // outside the 30dp tappable area. The border is drawn before the
                                // background, and both use CircleShape, so the swatch reads as a
                                // ring around a coloured disc.
                                Box(Modifier.padding(end = 8.dp)
                                    .size(30.dp)
                                    .border(
                                        if (sel) 3.dp else 1.dp,
                                        if (sel) Orange else Color(0xFF666666),
                                        CircleShape)
                                    .background(Color(c), CircleShape)
                                    .clickable { drawColor.value = c },
                                    contentAlignment = Alignment.Center) {
                                    // The check mark is drawn only on the swatch whose Int equals
                                    // drawColor, so at most one swatch per preset value shows it.
                                    if (sel) {
                                        // isLightColor picks a dark check mark on light swatches
                                        // and a white one on dark swatches, so the mark stays
                                        // visible.
                                        Text("✓", fontSize = 11.sp,
                                            color = if (isLightColor(c)) Color(0xFF333333) else Color.White,
                                            fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                        }
                        // Second brush row. The slider takes all the width left after the label
                        // because of weight(1f).
                        Row(Modifier.fillMaxWidth().padding(top = 4.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            // The brush width slider writes each drag step straight into
                            // drawWidth. Nothing else is recomputed here, so whatever reads
                            // drawWidth sees every intermediate value.
                            Text("粗细", color = Color(0xFFAAAAAA), fontSize = 12.sp,
                                modifier = Modifier.padding(end = 6.dp))
                            // Brush width is limited to 0.006..0.06 by the slider and stored as
                            // picked, with no other scaling here.
                            Slider(value = drawWidth.value, onValueChange = { drawWidth.value = it },
                                valueRange = 0.006f..0.06f,
                                modifier = Modifier.weight(1f))
                        }
                    }
                    // ── 贴纸（emoji 网格）──
                    2 -> {
                        // This hint describes centre placement and dragging. Neither happens in
                        // this panel: a tap here only calls applyStickerToPage.
                        Text("点选贴纸添加到图片中央（可拖动位置）",
                            color = Color(0xFFAAAAAA), fontSize = 11.sp,
                            modifier = Modifier.padding(bottom = 6.dp))
                        // The 24 sticker strings are rebuilt on each composition. Some entries,
                        // such as the heart, are more than one code point long, and each string is
                        // passed whole to applyStickerToPage.
                        val stickers = listOf(
                            "😀","😁","😂","🤣","😊","😍","😘","😎",
                            "🤔","😴","🥳","😭","😡","🥰","😱","👍",
                            "👏","🔥","🎉","❤️","⭐","🌈","🍀","😺")
                        // FlowRow wraps the stickers onto new lines when the panel width runs out,
                        // with 8dp gaps between items and 6dp between lines. It is the reason
                        // invoke opts into ExperimentalLayoutApi.
                        FlowRow(Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // One tappable glyph is made per sticker string, in list order.
                            for (s in stickers) {
                                // clip comes before background, so the dark tile has rounded
                                // corners. The padding is last, so the 8dp by 4dp inset is part of
                                // the tap target. selectedSticker, activeIdx and inputMode are
                                // passed to applyStickerToPage unchanged, so any change to them
                                // happens in that function.
                                Text(s, fontSize = 26.sp,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(Color(0xFF2A2A2F))
                                        .clickable {
                                            // The page index is read when the sticker is tapped,
                                            // but cur and pages are the values captured at this
                                            // composition.
                                            applyStickerToPage(pageIndex.value, s, cur, onUpdatePage, pages,
                                                historyStack, historyIndex, selectedSticker, activeIdx, inputMode)
                                        }
                                        .padding(horizontal = 8.dp, vertical = 4.dp))
                            }
                        }
                    }
                    // ── 文字（两行选项 + 操作提示）──
                    3 -> {
                        // 由当前编辑状态组成的文字对象
                        val previewObj = TextObj(
                            text = editText.value, color = editColor.value, size = editSize.value,
                            x = editX.value, y = editY.value,
                            outline = editOutline.value, font = editFont.value,
                            bubbleType = editBubble.value, bubbleColor = editBubbleColor.value,
                            bubbleW = editBubbleW.value, bubbleH = editBubbleH.value,
                            bubbleAlpha = editBubbleAlpha.value
                        )
                        // ── 第一行：字色、字号 ──
                        Row(Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically){
                            // First text row: colour swatches, then size controls pushed to the
                            // right end.
                            Text("字色", color = Color(0xFFAAAAAA), fontSize = 12.sp,
                                modifier = Modifier.padding(end = 6.dp))
                            // Text colour swatches use the same presets as the brush. They are
                            // 26dp rather than 30dp, which leaves room for the size buttons on the
                            // same row.
                            for ((_, c) in presets) {
                                // The highlight compares editColor, not the selected text's stored
                                // colour. The panel therefore always reflects the edit state.
                                val sel = editColor.value == c
                                // Same layered modifier order as the brush swatches: padding
                                // outside, then size, border, circle background and click
                                // handling.
                                Box(Modifier.padding(end = 8.dp)
                                    .size(26.dp)
                                    .border(
                                        if (sel) 3.dp else 1.dp,
                                        if (sel) Orange else Color(0xFF666666),
                                        CircleShape)
                                    .background(Color(c), CircleShape)
                                    .clickable {
                                        // editColor is set before the page check, so the swatch
                                        // highlight moves even when no text is selected.
                                        editColor.value = c
                                        // A null activeIdx means no text is selected, so only the
                                        // edit state changes. The indices check skips the write
                                        // when the stored index no longer points at a text on the
                                        // current page.
                                        activeIdx.value?.let { idx -> if (idx in curTextsOf.value.indices)
                                            // previewObj was built from the edit state at
                                            // composition time, before this click ran. copy() puts
                                            // the new colour in, and the other edit fields
                                            // overwrite the selected text along with it.
                                            onUpdatePage(pageIndex.value, curPage.value.updateTextAt(
                                                idx,
                                                previewObj.copy(color = c)
                                            )) }
                                    },
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The mark is 10sp here, one step smaller than on the 30dp
                                    // brush swatches, to fit the 26dp circle.
                                    if (sel) {
                                        Text("✓", fontSize = 10.sp,
                                            color = if (isLightColor(c)) Color(0xFF333333) else Color.White,
                                            fontWeight = FontWeight.Bold)
                                    }
                                }
                            }
                            // The spacer pushes the size controls to the row's right end after the
                            // colour swatches.
                            Spacer(Modifier.weight(1f))
                            // The size label has no end padding. The minus button follows it
                            // directly.
                            Text("字号", fontSize = 12.sp, color = Color(0xFFAAAAAA))
                            // Minus steps the size down by 4 and never below 1. For example, 3
                            // gives -1, which coerceAtLeast turns into 1, and 1 stays 1.
                            OutlinedButton(onClick = {
                                editSize.value = (editSize.value - 4).coerceAtLeast(1)
                                activeIdx.value?.let { idx -> if (idx in curTextsOf.value.indices)
                                    // This reads editSize.value after the decrement above, so the
                                    // page gets the new size. Steps are 4: 24 becomes 20, and
                                    // the size stays at least 1.
                                    onUpdatePage(pageIndex.value, curPage.value.updateTextAt(idx,
                                        previewObj.copy(size = editSize.value))) }
                            }, modifier = Modifier.height(28.dp).width(28.dp),
                                border = BorderStroke(1.dp, Color(0xFF666666)),
                                shape = RoundedCornerShape(6.dp),
                                contentPadding = PaddingValues(0.dp)) { Text("-") }
                            // Shows the current editSize. It is read during composition, so it
                            // updates after each button press.
                            Text("${editSize.value}", fontSize = 13.sp, fontWeight = FontWeight.Bold,
                                color = Orange,
                                modifier = Modifier.padding(horizontal = 4.dp))
                            // Plus steps the size up by 4 with no upper bound in this panel. For
                            // example, 24 becomes 28, and the page then gets 28 through the same
                            // lookup as the minus button.
                            OutlinedButton(onClick = {
                                editSize.value = editSize.value + 4
                                activeIdx.value?.let { idx -> if (idx in curTextsOf.value.indices)
                                    // As with minus, the size written to the page is read after
                                    // the increment. All other fields come from the
                                    // composition-time previewObj.
                                    onUpdatePage(pageIndex.value, curPage.value.updateTextAt(idx,
                                        previewObj.copy(size = editSize.value))) }
                            }, modifier = Modifier.height(28.dp).width(28.dp),
                                border = BorderStroke(1.dp, Color(0xFF666666)),
                                shape = RoundedCornerShape(6.dp),
                                contentPadding = PaddingValues(0.dp)) { Text("+") }
                        }
                        // ── 第二行：描边 + 气泡开关 + 气泡样式 + 字体 + 气泡底色/透明度 ──
                        Row(Modifier.fillMaxWidth().padding(top = 4.dp)
                            .horizontalScroll(rememberScrollState()),
                            verticalAlignment = Alignment.CenterVertically){
                            // This row scrolls sideways because the bubble options make it wider
                            // than the panel.
                            Text("描边", color = Color(0xFFAAAAAA), fontSize = 12.sp)
                            // The checkbox passes the new checked state as it. That same value
                            // goes into editOutline and into the page copy, so the two cannot
                            // disagree.
                            Checkbox(checked = editOutline.value, onCheckedChange = {
                                editOutline.value = it
                                activeIdx.value?.let { idx -> if (idx in curTextsOf.value.indices)
                                    // The page is only written when activeIdx is non-null and
                                    // still inside curTextsOf.
                                    onUpdatePage(pageIndex.value, curPage.value.updateTextAt(idx,
                                        previewObj.copy(outline = it))) }
                            }, modifier = Modifier.height(28.dp))
                            // Label for the bubble on/off switch that follows.
                            Text("气泡", color = Color(0xFFAAAAAA), fontSize = 12.sp)
                            // The switch is on for any non-zero bubble kind. Turning it on always
                            // starts at kind 1 (rectangle), and turning it off stores 0.
                            Switch(checked = editBubble.value != 0,
                                onCheckedChange = {
                                    editBubble.value = if (it) 1 else 0
                                    activeIdx.value?.let { idx -> if (idx in curTextsOf.value.indices)
                                        // The page gets bubbleType 1 or 0, the same value just
                                        // stored in editBubble. Switching on therefore always
                                        // resets a text's bubble to kind 1, even if it had another
                                        // kind before.
                                        onUpdatePage(pageIndex.value, curPage.value.updateTextAt(idx,
                                            previewObj.copy(bubbleType = if (it) 1 else 0))) }
                                },
                                modifier = Modifier.height(28.dp).width(40.dp))
                            // Bubble style chips, and the fill and transparency controls below,
                            // appear only while a bubble kind is set.
                            if (editBubble.value != 0) {
                                // Display order is not numeric order. The stored kind values 1, 5,
                                // 3, 2 must keep their meaning because they end up in
                                // TextObj.bubble.
                                for ((kind, lbl) in listOf(1 to "矩形", 5 to "胶囊", 3 to "圆", 2 to "心形")) {
                                    // A non-zero editBubble outside 1, 5, 3 and 2 would leave the
                                    // switch on with no chip highlighted.
                                    val sel = editBubble.value == kind
                                    // Selected chips get an orange fill and border with white
                                    // text. The others get a dark fill and grey border.
                                    Box(Modifier.padding(start = 4.dp)
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(if (sel) Orange else Color(0xFF2A2A2A))
                                        .border(1.dp, if (sel) Orange else Color(0xFF444444), RoundedCornerShape(12.dp))
                                        .clickable {
                                            editBubble.value = kind
                                            // Same null and range check as the other text
                                            // controls, here with the index named i.
                                            activeIdx.value?.let { i -> if (i in curTextsOf.value.indices)
                                                // The chosen kind is written to both editBubble and
                                                // the page, so the highlight and the selected text
                                                // move together.
                                                onUpdatePage(pageIndex.value, curPage.value.updateTextAt(i,
                                                    previewObj.copy(bubbleType = kind))) }
                                        }
                                        .padding(horizontal = 8.dp, vertical = 3.dp)) {
                                        Text(lbl, fontSize = 10.sp,
                                            fontWeight = FontWeight.SemiBold,
                                            color = if (sel) Color.White else Color(0xFFBBBBBB))
                                    }
                                }
                            }
                            // The font chips are always shown, whether or not a bubble is set. The
                            // 8dp start padding separates them from the bubble chips.
                            Text("字体", color = Color(0xFFAAAAAA), fontSize = 12.sp,
                                modifier = Modifier.padding(start = 8.dp))
                            // Font codes 0..3 are stored in TextObj.font, so their order must
                            // stay fixed.
                            for ((name, t) in listOf("黑体" to 0, "宋体" to 1, "楷体" to 2, "等宽" to 3)) {
                                // Highlight is by exact match of editFont against codes 0 to 3.
                                // Any other stored code shows no chip selected.
                                val sel = editFont.value == t
                                // Same chip styling as the bubble chips, except unselected labels
                                // are lighter.
                                Box(Modifier.padding(start = 4.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(if (sel) Orange else Color(0xFF2A2A2A))
                                    .border(1.dp, if (sel) Orange else Color(0xFF444444), RoundedCornerShape(12.dp))
                                    .clickable {
                                        // The font code is stored in the edit state first, so the
                                        // highlight changes without a selected text.
                                        editFont.value = t
                                        activeIdx.value?.let { idx -> if (idx in curTextsOf.value.indices)
                                            // The new font goes to the page through a copy of
                                            // previewObj, so the text's other fields are taken
                                            // from the current edit state.
                                            onUpdatePage(pageIndex.value, curPage.value.updateTextAt(
                                                idx,
                                                previewObj.copy(font = t)
                                            )) }
                                    }
                                    .padding(horizontal = 8.dp, vertical = 3.dp)) {
                                    // Font names are shown in list order, which is also the code
                                    // order 0 to 3.
                                    Text(name, fontSize = 10.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        color = if (sel) Color.White else Color(0xFFEEEEEE))
                                }
                            }
                            // editBubble is checked a second time, so the fill and transparency
                            // controls come after the font chips, while the style chips come
                            // before them.
                            if (editBubble.value != 0) {
                                // Label for the bubble fill colours.
                                Text("底", color = Color(0xFFAAAAAA), fontSize = 12.sp,
                                    modifier = Modifier.padding(start = 8.dp))
                                // Colours are packed ARGB Ints. The 0xFF… literals exceed Int
                                // range, so toInt() is needed to keep the same bits. A bubble
                                // colour not in this list shows no check mark.
                                val fillOpts = listOf("白" to 0xFFFFFFFF.toInt(),
                                    "黑" to 0xFF232323.toInt(),
                                    "红" to android.graphics.Color.rgb(231, 76, 60),
                                    "黄" to android.graphics.Color.rgb(241, 196, 15),
                                    "蓝" to android.graphics.Color.rgb(52, 152, 219),
                                    "绿" to android.graphics.Color.rgb(46, 204, 113))
                                // Only the Int colour of each fill option is used. The name half
                                // is ignored, and each square shows only its colour.
                                for ((_, col) in fillOpts) {
                                    // Selection is an exact Int match, as with the other swatches.
                                    val sel = editBubbleColor.value == col
                                    // Fill swatches are 22dp rounded squares, not circles, which
                                    // sets them apart from the text colour circles on the row
                                    // above. clip comes before background, and the border is drawn
                                    // after.
                                    Box(Modifier.padding(start = 4.dp).size(22.dp)
                                        .clip(RoundedCornerShape(5.dp))
                                        .background(Color(col))
                                        .border(if (sel) 2.dp else 1.dp, if (sel) Orange else Color(0xFF555555), RoundedCornerShape(5.dp))
                                        .clickable {
                                            // The fill colour is stored in the edit state before
                                            // the optional page write.
                                            editBubbleColor.value = col
                                            // The same guard as elsewhere: no write without a
                                            // selected text still on the page.
                                            activeIdx.value?.let { idx -> if (idx in curTextsOf.value.indices)
                                                onUpdatePage(pageIndex.value, curPage.value.updateTextAt(idx,
                                                    previewObj.copy(bubbleColor = col))) }
                                        },
                                        contentAlignment = Alignment.Center) {
                                        // The check mark colour follows the same light and dark
                                        // rule as the other swatches, based on the fill colour
                                        // itself.
                                        if (sel) Text("✓", fontSize = 9.sp,
                                            color = if (isLightColor(col)) Color(0xFF333333) else Color.White,
                                            fontWeight = FontWeight.Bold)
                                    }
                                }
                                // Label for the bubble transparency slider, 80dp wide and set by a
                                // fixed width rather than a weight.
                                Text("透", color = Color(0xFFAAAAAA), fontSize = 12.sp,
                                    modifier = Modifier.padding(start = 8.dp))
                                // Alpha is kept between 0.05 and 1. Every drag step writes the
                                // page through onUpdatePage, not only the final value.
                                Slider(value = editBubbleAlpha.value, onValueChange = {
                                    editBubbleAlpha.value = it
                                    activeIdx.value?.let { idx -> if (idx in curTextsOf.value.indices)
                                        // The page copy uses the slider value it directly,
                                        // matching what was just put into editBubbleAlpha.
                                        onUpdatePage(pageIndex.value, curPage.value.updateTextAt(idx,
                                            previewObj.copy(bubbleAlpha = it))) }
                                }, valueRange = 0.05f..1f,
                                    modifier = Modifier.width(80.dp))
                            }
                        }
                        // ── 操作提示 ──
                        Text("提示：点图片空白处添加文字 · 拖动移动 · 拖角缩放 · 双击编辑",
                            color = Color(0xFF888888), fontSize = 10.sp,
                            modifier = Modifier.padding(top = 4.dp))
                    }
                    // ── 马赛克样式 + 粗细 ──
                    4 -> {
                        // Mosaic style row: two chips that only set mosaicKind.
                        Row(Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically) {
                            // Same label style as the brush rows.
                            Text("样式", color = Color(0xFFAAAAAA), fontSize = 12.sp,
                                modifier = Modifier.padding(end = 6.dp))
                            // Kind 1 is mosaic and 2 is blur. The selection highlight relies on
                            // mosaicKind holding exactly one of these.
                            for ((lbl, kind) in listOf("马赛克" to 1, "模糊" to 2)) {
                                // Highlight is an exact match, so any other stored kind shows
                                // neither chip selected.
                                val sel = mosaicKind.value == kind
                                // Tapping only writes mosaicKind. No page or history state is
                                // touched from this row.
                                Box(Modifier.padding(end = 6.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(if (sel) Orange else Color(0xFF2A2A2A))
                                    .border(1.dp, if (sel) Orange else Color(0xFF444444), RoundedCornerShape(14.dp))
                                    .clickable { mosaicKind.value = kind }
                                    .padding(horizontal = 12.dp, vertical = 5.dp)) {
                                    // Chip text turns white when selected and grey otherwise, as
                                    // in the text tool's chips.
                                    Text(lbl, fontSize = 12.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        color = if (sel) Color.White else Color(0xFFBBBBBB))
                                }
                            }
                        }
                        // Mosaic width row. The slider fills the rest of the row through
                        // weight(1f).
                        Row(Modifier.fillMaxWidth().padding(top = 4.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            // Same label style as the brush width row.
                            Text("粗细", color = Color(0xFFAAAAAA), fontSize = 12.sp,
                                modifier = Modifier.padding(end = 6.dp))
                            // Mosaic and blur share one width value, limited to 0.03..0.15.
                            Slider(value = mosaicWidth.value, onValueChange = { mosaicWidth.value = it },
                                valueRange = 0.03f..0.15f,
                                modifier = Modifier.weight(1f))
                        }
                    }
                    // ── 裁剪比例 + 页面操作按钮 ──
                    5 -> {
                        // This row scrolls sideways to fit six ratio chips plus the two rotate
                        // buttons.
                        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                            verticalAlignment = Alignment.CenterVertically) {
                            // Ratio chips follow this label, then the rotate and mirror buttons.
                            Text("比例", fontSize = 12.sp, color = Color(0xFFAAAAAA))
                            // Ratio code 0 is free-form and 1..5 are the fixed ratios. Each code
                            // is passed to ratioTargetAspect when tapped.
                            listOf("自由" to 0, "1:1" to 1, "3:4" to 2, "4:3" to 3, "9:16" to 4, "16:9" to 5).forEach { (label, r) ->
                                val sel = cropRatio.value == r
                                // Chips use 14dp rounded corners, and the label is padded 10dp by
                                // 5dp inside the tap target.
                                Box(Modifier.padding(start = 6.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(if (sel) Orange else Color(0xFF2A2A2A))
                                    .border(1.dp, if (sel) Orange else Color(0xFF444444), RoundedCornerShape(14.dp))
                                    .clickable {
                                        // cropRatio is set before the box is computed. The content
                                        // aspect comes from cur as captured at composition.
                                        cropRatio.value = r
                                        // 切比例时按新比例重新居中
                                        val cAr = cropContentAspect(cur)
                                        // Example: content cAr = 0.75 with 1:1 selected, if a
                                        // comes back as 1. Since cAr < a, w = 0.9 and h = 0.9 *
                                        // 0.75 / 1 = 0.675, giving L 0.05, R 0.95, T 0.1625, B
                                        // 0.8375.
                                        val a = ratioTargetAspect(r)
                                        // Second example, with the other branch: if cAr is 2 and a
                                        // is 1, then cAr ≥ a gives h = 0.9 and w = 0.9 × 1 / 2 =
                                        // 0.45, so L = 0.275, R = 0.725, T = 0.05 and B = 0.95.
                                        val w: Float; val h: Float
                                        // A non-positive target aspect gets a fixed 0.9 by 0.9
                                        // normalized box. coerceAtMost keeps the derived side
                                        // within 0.9, so the box never touches the edges.
                                        if (a <= 0f) { w = 0.9f; h = 0.9f }
                                        else if (cAr >= a) { h = 0.9f; w = (h * a / cAr).coerceAtMost(0.9f) }
                                        else { w = 0.9f; h = (w * cAr / a).coerceAtMost(0.9f) }
                                        // The box is centred, so each edge sits (1 - size) / 2
                                        // from its side. It is recomputed from scratch, so any
                                        // previous manual dragging of the corners is discarded.
                                        cropL.value = (1f - w) / 2f; cropR.value = (1f + w) / 2f
                                        // Because w and h are at most 0.9, each edge stays at
                                        // least 0.05 inside the normalized range.
                                        cropT.value = (1f - h) / 2f; cropB.value = (1f + h) / 2f
                                    }
                                    .padding(horizontal = 10.dp, vertical = 5.dp)) {
                                    // Selected ratio chips show white text, and the rest show
                                    // grey.
                                    Text(label, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                                        color = if (sel) Color.White else Color(0xFFBBBBBB))
                                }
                            }
                            // A 10dp gap separates the ratio chips from the page buttons.
                            Spacer(Modifier.width(10.dp))
                            // The page is rotated through rotatePageBy with the texts, and the
                            // preview zoom and pan are then reset to 1 and zero. The
                            // composition-time cur and textsOf are passed.
                            OutlinedButton(onClick = {
                                rotatePageBy(pageIndex.value, cur, textsOf, -90,
                                    onUpdatePage, pages, historyStack, historyIndex)
                                scale.value = 1f
                                offset.value = Offset.Zero
                            }, shape = RoundedCornerShape(8.dp),
                                contentPadding = PaddingValues(horizontal = 10.dp),
                                modifier = Modifier.height(32.dp),
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF7FD6FF))
                            ) { Text("↺") }
                            // A 6dp gap between the two rotate buttons.
                            Spacer(Modifier.width(6.dp))
                            // Clockwise counterpart of the button above. It passes +90 to
                            // rotatePageBy and resets scale and offset afterwards in the same way.
                            OutlinedButton(onClick = {
                                rotatePageBy(pageIndex.value, cur, textsOf, 90,
                                    onUpdatePage, pages, historyStack, historyIndex)
                                scale.value = 1f
                                offset.value = Offset.Zero
                            }, shape = RoundedCornerShape(8.dp),
                                contentPadding = PaddingValues(horizontal = 10.dp),
                                modifier = Modifier.height(32.dp),
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF7FD6FF))
                            ) { Text("↻") }
                            // A 6dp gap before the mirror button.
                            Spacer(Modifier.width(6.dp))
                            // The MirrorPageAction object is used directly as the onClick lambda,
                            // so it is a () -> Unit. Unlike the rotate buttons, scale, offset and
                            // pageIndex are handed to it instead of being reset here.
                            OutlinedButton(onClick = MirrorPageAction(cur, textsOf, pages, historyStack, historyIndex, onUpdatePage, pageIndex, scale, offset),
                                shape = RoundedCornerShape(8.dp), contentPadding = PaddingValues(horizontal = 10.dp), modifier = Modifier.height(32.dp),
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF7FD6FF))
                            ) { Text("⇋") }
                        }
                        // This hint covers the corner handles, which are driven by cropL, cropT,
                        // cropR and cropB.
                        Text("拖动四角框选要保留的区域",
                            color = Color(0xFF888888), fontSize = 10.sp,
                            modifier = Modifier.padding(top = 4.dp))
                    }
                    else -> {}
                }
            }
    }
}
