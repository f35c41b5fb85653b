/*
 * Builds the full-screen preview editor as one Compose column: a top toolbar, a canvas area, an
 * optional tool panel, a bottom tool row and a page strip, from top to bottom. The class only
 * holds the editor's shared state objects and hands them on to the toolbar, tool panel, tool row,
 * page controls and gesture handlers, so a change made in one part shows up in the others on the
 * next recomposition. On the canvas the preview bitmap is drawn first, then the selection and crop
 * overlays, then a full-size gesture box, then the selected text's bitmap, size buttons and
 * handles, or the inline edit field. The gesture box combines pinch zoom, tap and drag handlers;
 * the tap and drag handlers are keyed on the current transform mode, so they restart when that
 * mode toggles.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.altebex.app.ui.theme.Orange
import kotlin.math.roundToInt

/**
 * 预览编辑器主体：顶栏、画布、工具面板、底栏与多页缩略图带。
 */
internal class PreviewEditorDialogContent(
    private val curTextsOf: State<List<TextObj>>,
    private val curPage: State<EditablePage>,
    private val onUpdatePage: (Int, EditablePage) -> Unit,
    private val kb: SoftwareKeyboardController?,
    private val onClose: () -> Unit,
    private val pages: List<EditablePage>,
    private val onSave: () -> Unit,
    private val onShare: () -> Unit,
    private val activeTool: MutableState<Int>,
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
    private val pageIndex: MutableState<Int>,
    private val transformMode: MutableState<Boolean>,
    private val selectedSticker: MutableState<Int?>,
    private val cur: EditablePage,
    private val textsOf: List<TextObj>,
    private val cropL: MutableState<Float>,
    private val cropT: MutableState<Float>,
    private val cropR: MutableState<Float>,
    private val cropB: MutableState<Float>,
    private val historyStack: MutableState<List<List<EditablePage>>>,
    private val historyIndex: MutableState<Int>,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val containerSize: MutableState<IntSize>,
    private val previewBmp: Bitmap?,
    private val serifTf: Typeface?,
    private val kaiTf: Typeface?,
    private val editFocus: FocusRequester,
    private val curPreviewBmp: State<Bitmap?>,
    private val curContainerSize: State<IntSize>,
    private val curScale: State<Float>,
    private val curOffset: State<Offset>,
    private val curTransformMode: State<Boolean>,
    private val curActiveTool: State<Int>,
    private val curMosaicKind: State<Int>,
    private val curDrawWidth: State<Float>,
    private val curMosaicWidth: State<Float>,
    private val curDrawColor: State<Int>,
    private val currentStroke: MutableState<StrokeObj?>,
    private val curInputMode: State<Boolean>,
    private val curActiveIdx: State<Int?>,
    private val dragActive: MutableState<Boolean>,
    private val dragAnchor: MutableState<Offset?>,
    private val cropDragHandle: MutableState<Int?>,
    private val draggingCrop: MutableState<Boolean>,
    private val resizeHandle: MutableState<Int?>,
    private val resizeStart: MutableState<Offset?>,
    private val resizeBaseSize: MutableState<Int>,
    private val resizeBaseDist: MutableState<Float>,
    private val curCropDrag: State<Int>,
    private val cropRatio: MutableState<Int>,
    private val ctx: Context,
    private val presets: List<Pair<String, Int>>,
    private val drawColor: MutableState<Int>,
    private val drawWidth: MutableState<Float>,
    private val mosaicKind: MutableState<Int>,
    private val mosaicWidth: MutableState<Float>,
) {
    // As an operator invoke, the editor is composed by calling the instance like a function; it
    // reads the mutable states directly, so writing any of them recomposes the parts that read it.
    @Composable
    operator fun invoke() {
        // The column stacks its children in declaration order, and only the canvas box takes
        // weight 1f. The toolbar, tool panel, tool row and page strip keep their natural heights,
        // and the canvas fills whatever space is left.
        Column(Modifier.fillMaxSize()) {
            // ── 顶栏 ──
            Surface(modifier = Modifier.fillMaxWidth().zIndex(20f), color = Color(0xFF1B1B1F), shadowElevation = 6.dp) {
                // The toolbar receives both the live State snapshots and the mutable states for
                // text editing, crop, history and zoom, so its actions can read and reset the same
                // values that the canvas and gesture handlers use.
                PreviewEditorToolbar(
                    curTextsOf = curTextsOf, curPage = curPage, onUpdatePage = onUpdatePage, kb = kb, onClose = onClose, pages = pages, onSave = onSave, onShare = onShare,
                    activeTool = activeTool, activeIdx = activeIdx, inputMode = inputMode, editText = editText, editColor = editColor, editSize = editSize, editX = editX, editY = editY,
                    editOutline = editOutline, editFont = editFont, editBubble = editBubble, editBubbleColor = editBubbleColor, editBubbleW = editBubbleW, editBubbleH = editBubbleH,
                    editBubbleAlpha = editBubbleAlpha, pageIndex = pageIndex, transformMode = transformMode, selectedSticker = selectedSticker, page = cur, textsOf = textsOf,
                    cropL = cropL, cropT = cropT, cropR = cropR, cropB = cropB, historyStack = historyStack, historyIndex = historyIndex, scale = scale, offset = offset,
                )
            }
            // ── 画布 ──
            Box(Modifier.weight(1f).fillMaxWidth().background(Color(0xFF111111)).onSizeChanged { containerSize.value = it }, contentAlignment = Alignment.TopStart) {
                // With no preview bitmap, no transform, overlay or gesture handling is set up at
                // all, and the else branch shows only a placeholder.
                if (previewBmp != null) {
                    // 预览图，按缩放/平移变换
                    Image(
                        // Bitmap-sized at the top-left, so the layer's translation places it as bmpToScreen maps it
                        bitmap = previewBmp.asImageBitmap(), contentDescription = "预览", modifier = Modifier.size(with(LocalDensity.current) { previewBmp.width.toDp() }, with(LocalDensity.current) { previewBmp.height.toDp() }).graphicsLayer { PreviewTransformLayer(previewBmp, scale, offset, containerSize).invoke(this) },
                    )
                    // 选中文字的外框与四角
                    val selIdx = activeIdx.value
                    // getOrNull turns an index past the end of this page's text list into null, so
                    // a stale selection draws no frame instead of throwing.
                    val selBaseObj = if (selIdx != null) textsOf.getOrNull(selIdx) else null
                    // textRectOf can also return null; in that case the frame and corners are
                    // skipped, even when an object is selected.
                    val textRect = selBaseObj?.let {
                        textRectOf(curPreviewBmp, it, previewBmp.width)
                    }
                    if (textRect != null) {
                        // The two rectangle corners are converted to screen space here. The four
                        // Corner entries, however, stay in bitmap coordinates and go to the drawer
                        // together with the transform states.
                        val cTl = bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, textRect.left.toFloat(), textRect.top.toFloat())
                        val cBr = bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, textRect.right.toFloat(), textRect.bottom.toFloat())
                        val cCorners = listOf(
                            Corner(Offset(textRect.left.toFloat(), textRect.top.toFloat())), Corner(Offset(textRect.right.toFloat(), textRect.top.toFloat())), Corner(Offset(textRect.right.toFloat(), textRect.bottom.toFloat())),
                            Corner(Offset(textRect.left.toFloat(), textRect.bottom.toFloat())),
                        )
                        // The overlay canvas covers the whole box, and a new drawer is built on
                        // every recomposition with the latest screen corners.
                        Canvas(modifier = Modifier.fillMaxSize(), onDraw = CornerOverlayDrawer(cTl, cBr, cCorners, curPreviewBmp, curContainerSize, curScale, curOffset))
                    }

                    // The crop frame is drawn only while transform mode is on; the crop values
                    // themselves persist outside that mode.
                    if (transformMode.value) {
                        // 裁剪框覆盖层
                        val modEditX = previewBmp.width.toFloat(); val modEditY = previewBmp.height.toFloat()
                        // The crop edges are stored as fractions of the bitmap. Each one is
                        // clamped to 0..1 and then scaled, so cropL 0.1 on a 1000 px wide bitmap
                        // gives x 100, and a stray 1.2 is pinned to 1000.
                        val cTl = bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, cropL.value.coerceIn(0f, 1f) * modEditX, cropT.value.coerceIn(0f, 1f) * modEditY)
                        val cBr = bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, cropR.value.coerceIn(0f, 1f) * modEditX, cropB.value.coerceIn(0f, 1f) * modEditY)
                        // The drawer is remembered by its two screen corners, so it is rebuilt
                        // only when the frame actually moves on screen, for example after a zoom,
                        // a pan or a crop drag.
                        Canvas(modifier = Modifier.fillMaxSize(), onDraw = remember(cTl, cBr) { SelectionOverlayDrawer(cTl, cBr) })
                    }
                    // 手势层
                    Box(Modifier.fillMaxSize().pointerInput(Unit, remember { PreviewPinchZoomInput(scale, offset) }).pointerInput(curTransformMode.value, PreviewTapsInput(curPreviewBmp, curContainerSize, curScale, curOffset, curTextsOf, activeIdx, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, inputMode, curTransformMode, curActiveTool, curMosaicKind, curDrawWidth, curMosaicWidth, curDrawColor, currentStroke, cur, onUpdatePage, pages, historyStack, historyIndex, pageIndex, selectedSticker, curInputMode, kb, curPage, curActiveIdx)).pointerInput(curTransformMode.value, PreviewDragsInput(curActiveTool, curPreviewBmp, curContainerSize, curScale, curOffset, curMosaicKind, curDrawWidth, curMosaicWidth, curDrawColor, currentStroke, cur, selectedSticker, curPage, dragActive, dragAnchor, curTransformMode, cropL, cropT, cropR, cropB, cropDragHandle, draggingCrop, resizeHandle, curActiveIdx, curTextsOf, resizeStart, resizeBaseSize, resizeBaseDist, curInputMode, activeIdx, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, onUpdatePage, pages, historyStack, historyIndex, pageIndex, curCropDrag, cropRatio, offset))
                    )
                    // 非输入模式：选中文字的渲染图、字号按钮与四角把手
                    if (!inputMode.value && activeIdx.value != null) {
                        // A selected object with blank text gets no rendered bitmap, size buttons
                        // or handles, only the frame drawn above if textRectOf gives one.
                        if (selBaseObj != null && selBaseObj.text.isNotBlank()) {
                            // The remember keys are the selection index, every visual property of
                            // the text and the bitmap. Position is not among them, so moving the
                            // text reuses the cached bitmap and only its offset changes.
                            val selBmp = remember(activeIdx.value, selBaseObj.text, selBaseObj.color, selBaseObj.size, selBaseObj.font, selBaseObj.outline, selBaseObj.bubbleType, selBaseObj.bubbleColor, selBaseObj.bubbleW, selBaseObj.bubbleH, selBaseObj.bubbleAlpha, previewBmp) {
                                renderSingleTextObj(selBaseObj, previewBmp.width, previewBmp.height, ctx.assets)
                            }
                            // The rectangle is taken again here to place the rendered text, the
                            // buttons and the handles. The overlay needs both this rectangle and
                            // the rendered bitmap, or none of it is drawn.
                            val selRect = textRectOf(curPreviewBmp, selBaseObj, previewBmp.width)
                            if (selBmp != null && selRect != null) {
                                val density = LocalDensity.current
                                // These lines find the screen position of the bitmap's top-left
                                // corner, with the scaled bitmap centred in the container and
                                // shifted by the pan offset. For example, a 1000 px bitmap at
                                // scale 0.5 in a 1080 px wide box gives sBmpW 500 and sImgX = 290
                                // + offset.x.
                                val sBmpW = previewBmp.width.toFloat() * scale.value; val sBmpH = previewBmp.height.toFloat() * scale.value
                                val sImgX = (containerSize.value.width - sBmpW) / 2f + offset.value.x; val sImgY = (containerSize.value.height - sBmpH) / 2f + offset.value.y
                                // 只渲染选中的文字本身
                                Image(
                                    bitmap = selBmp.asImageBitmap(), contentDescription = "选中文字", modifier = Modifier.offset { IntOffset((sImgX + selRect.left * scale.value).roundToInt(), (sImgY + selRect.top * scale.value).roundToInt()) }.width(with(density) { selBmp.width.toDp() }).height(with(density) { selBmp.height.toDp() })
                                )
                                // 字号增减按钮，位于文字左上角
                                val btnY = (sImgY + selRect.top * scale.value).roundToInt()
                                // The buttons are anchored at the text's top-left screen corner.
                                // OverlayOffsetProvider applies the final shift from there.
                                val btnX = (sImgX + selRect.left * scale.value).roundToInt()
                                // The provider is remembered by the anchor and the density. The
                                // row's zIndex of 32 keeps the buttons above the rendered text,
                                // and the handles sit one layer higher at 33.
                                Row(modifier = Modifier.offset(remember(btnX, btnY, density) { OverlayOffsetProvider(btnX, btnY, density) }).zIndex(32f), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                    // Each button passes its delta, -1 or +1, to its own
                                    // TextSizeStepAction, together with the page and selection
                                    // states that the click handler needs.
                                    listOf("A\u2212" to -1, "A\uff0b" to 1).forEach { (label, delta) ->
                                        Text(label, modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xEE2A2A2F)).border(1.dp, Color(0xFF444444), RoundedCornerShape(8.dp)).clickable(onClick = TextSizeStepAction(textsOf, delta, activeIdx, curTextsOf, onUpdatePage, curPage, pageIndex)).padding(horizontal = 10.dp, vertical = 5.dp), color = Orange, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                    }
                                }
                                // 四角把手，圆心对准外框各角
                                val handles = listOf(Offset(sImgX + selRect.left * scale.value, sImgY + selRect.top * scale.value), Offset(sImgX + selRect.right * scale.value, sImgY + selRect.top * scale.value), Offset(sImgX + selRect.right * scale.value, sImgY + selRect.bottom * scale.value), Offset(sImgX + selRect.left * scale.value, sImgY + selRect.bottom * scale.value))
                                // Each handle is a 20dp circle shifted back by 10dp on both axes,
                                // so its centre sits on the corner. At density 2, a corner at
                                // (300, 400) puts the box's top-left at (280, 380).
                                handles.forEach { corner ->
                                    Box(Modifier.offset { density.run { IntOffset((corner.x - 10.dp.toPx()).roundToInt(), (corner.y - 10.dp.toPx()).roundToInt()) } }.size(20.dp).background(Color(0xFFFF9800), RoundedCornerShape(50)).border(2.dp, Color.White, RoundedCornerShape(50)).zIndex(33f)) {}
                                }
                            }
                        }
                    }
                    // 输入模式：行内编辑框 + emoji 行
                    if (inputMode.value && activeIdx.value != null) {
                        // Input mode uses the live edit states (editX, editY, editSize, editText)
                        // rather than the stored object, so the field follows edits before they
                        // are written back to the page.
                        val density = LocalDensity.current
                        // 若是气泡则输入框套在气泡框内
                        val hasBubble = selBaseObj != null && selBaseObj.bubbleType != 0 && selBaseObj.bubbleW > 0f
                        // The edit position is a fraction of the bitmap size, clamped to 0..1 and
                        // converted to bitmap pixels. That point is the anchor for both the bubble
                        // and the plain layouts.
                        val txtX = editX.value.coerceIn(0f, 1f) * previewBmp.width.toFloat()
                        val txtY = editY.value.coerceIn(0f, 1f) * previewBmp.height.toFloat()
                        val containerW: Float; val fieldX: Float; val fieldY: Float
                        if (hasBubble) {
                            // 气泡模式：输入区套在气泡框内（容器=气泡框左上+内边距）
                            val bubW = selBaseObj!!.bubbleW.coerceAtLeast(0.05f) * previewBmp.width.toFloat()
                            val bubH = selBaseObj.bubbleH.coerceAtLeast(0.05f) * previewBmp.height.toFloat()
                            // The bubble box is centred on the text anchor, and its two corners
                            // are mapped to screen space to bound the field.
                            val bl = bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, txtX - bubW / 2f, txtY - bubH / 2f)
                            val br = bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, txtX + bubW / 2f, txtY + bubH / 2f)
                            // A 6dp inset is applied on the left, top and right. The field width
                            // never drops below 60 px, even for a tiny bubble or at low zoom.
                            val padPx = density.run { 6.dp.toPx() }
                            fieldX = bl.x + padPx
                            containerW = (br.x - bl.x - 2f * padPx).coerceAtLeast(60f)
                            fieldY = bl.y + padPx
                        } else {
                            // Without a bubble, the field is 80% of the container width with a
                            // floor of 180 px, so a 1080 px wide box gives 864 px.
                            containerW = (containerSize.value.width * 0.8f).coerceAtLeast(180f)
                            // 已有文字时输入框上沿对齐渲染文字的上沿
                            val renderImg = textRectOf(curPreviewBmp, selBaseObj ?: TextObj(x = editX.value, y = editY.value), previewBmp.width)
                            // For existing non-blank text, the field's top edge lines up with the
                            // rendered text's top. Otherwise the field is raised by half of 24dp
                            // around the anchor, so a new line sits roughly centred on it.
                            fieldY = if (renderImg != null && selBaseObj != null && selBaseObj.text.isNotBlank()) {
                                bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, renderImg.left.toFloat(), renderImg.top.toFloat()).y
                            } else {
                                bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, txtX, txtY).y - density.run { 24.dp.toPx() } / 2f
                            }
                            // The field is centred horizontally on the anchor but kept at least 8
                            // px from the left edge. The right edge is not clamped.
                            fieldX = (bmpToScreen(curPreviewBmp, curContainerSize, curScale, curOffset, txtX, txtY).x - containerW / 2f).coerceAtLeast(8f)
                        }
                        // editSize is a percentage of the bitmap width: font px = bitmap width *
                        // editSize / 100 * scale. So 1000 * 20 / 100 * 0.5 gives 100 px, as
                        // textPx draws it.
                        val txtSizePx = previewBmp.width.toFloat() * editSize.value / 100f * scale.value
                        // Inside a bubble the font is drawn at 70% of the computed pixel size,
                        // which leaves room in the box. The pixel value is then converted to sp
                        // through the current density.
                        val fontSp = if (hasBubble) with(density) { (txtSizePx * 0.7f).toSp() } else with(density) { txtSizePx.toSp() }
                        val emojis = listOf("😀", "😂", "😍", "😘", "😭", "😡", "👍", "🙏", "💖", "🔥", "🎉", "\u2764\ufe0f")
                        // The emoji row shares the field's anchor and width, and EmojiRowOffset
                        // applies the shift from the field's position. Its zIndex of 30 keeps it
                        // above the canvas overlays.
                        Row(modifier = Modifier.offset(remember(fieldX, fieldY, density) { EmojiRowOffset(fieldX, fieldY, density) }).width(with(density) { containerW.toDp() }).zIndex(30f), horizontalArrangement = Arrangement.SpaceEvenly) {
                            // Tapping an emoji appends it to the end of editText whatever the
                            // cursor position, and the field then shows the new value.
                            emojis.forEach { e -> Text(e, fontSize = 22.sp, modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF2A2A2F)).clickable { editText.value = editText.value + e }.padding(horizontal = 4.dp, vertical = 2.dp)) }
                        }
                        // The field writes every keystroke to editText. The font is sans serif
                        // whenever the text holds any UTF-16 surrogate half (the D800 to DFFF
                        // range); otherwise font 1 maps to serifTf, 2 to kaiTf, 3 to monospace and
                        // any other value to sans serif.
                        BasicTextField(
                            value = editText.value, onValueChange = { editText.value = it },
                            modifier = Modifier.offset { IntOffset(fieldX.roundToInt(), fieldY.roundToInt()) }.width(with(density) { containerW.toDp() }).focusRequester(editFocus),
                            textStyle = TextStyle(color = Color(editColor.value), fontSize = fontSp, fontWeight = FontWeight.Bold,
                                // 含代理对字符（emoji）时用无衬线字体
                                fontFamily = if (editText.value.any { it >= '\uD800' && it < '\uE000' }) FontFamily.SansSerif else when (editFont.value) { 1 -> FontFamily(serifTf!!); 2 -> FontFamily(kaiTf!!); 3 -> FontFamily.Monospace; else -> FontFamily.SansSerif },
                                textAlign = TextAlign.Center),
                            cursorBrush = SolidColor(Orange)
                        )
                        // 进入输入模式、切页或换选中文字时聚焦编辑框并弹出键盘
                        LaunchedEffect(inputMode.value, pageIndex.value, activeIdx.value) {
                            // The effect restarts whenever input mode, the page or the selection
                            // changes. Focus must be requested after the field with editFocus has
                            // been composed, which is why it runs in an effect rather than during
                            // composition.
                            if (inputMode.value) {
                                editFocus.requestFocus()
                                kb?.show()
                            }
                        }
                    }
                } else {
                    // This placeholder is shown whenever the preview bitmap is null; no gesture
                    // layer is attached in this state.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("空页面", color = Color(0xFFCCCCCC)) }
                }
            }
            // ── 工具面板（随工具切换）──
            if (activeTool.value != 0) {
                // The panel appears only for a non-zero tool. Its zIndex of 15 sits below the
                // bottom bar's 18 and the toolbar's 20.
                Surface(modifier = Modifier.fillMaxWidth().zIndex(15f), color = Color(0xFF202024)) {
                    // A new options object is built on each recomposition and invoked at once. It
                    // shares the draw, mosaic, crop and text states, so settings made here feed
                    // straight into the gesture handlers.
                    PreviewEditorToolOptions(activeTool, presets, drawColor, drawWidth, cur, onUpdatePage, pages, historyStack, historyIndex, pageIndex, selectedSticker, activeIdx, inputMode, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, curTextsOf, curPage, mosaicKind, mosaicWidth, cropRatio, cropR, cropL, cropB, cropT, textsOf, scale, offset)()
                }
            }
            // ── 底栏 ──
            Surface(modifier = Modifier.fillMaxWidth().zIndex(18f), color = Color(0xFF1B1B1F), shadowElevation = 8.dp) {
                // The tool row is rebuilt and invoked on each recomposition in the same way. It
                // receives the tool, selection, text-edit, transform and crop states that the
                // canvas reacts to.
                PreviewEditorToolRow(curTextsOf, curPage, onUpdatePage, kb, activeTool, activeIdx, inputMode, editText, editColor, editSize, editX, editY, editOutline, editFont, editBubble, editBubbleColor, editBubbleW, editBubbleH, editBubbleAlpha, pageIndex, transformMode, selectedSticker, cropL, cropT, cropR, cropB, cropRatio)()
            }
            // ── 多页缩略图带 ──
            Surface(modifier = Modifier.fillMaxWidth(), color = Color(0xFF1C1C21)) {
                // The page strip gets the page list and the page index together with scale and
                // offset, so the page controls can also change the zoom and pan.
                PreviewEditorPageControls(pages, pageIndex, scale, offset)()
            }
        }
    }
}
