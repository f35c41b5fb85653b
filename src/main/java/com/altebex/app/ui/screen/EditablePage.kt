package com.altebex.app.ui.screen

import android.graphics.Bitmap
import android.graphics.Color

/** 单页编辑状态：页底图 + 该页的文字层 + 该页的浑圆/浑横设置 */
data class EditablePage(
    val bmp: Bitmap,
    val text: String = "",                              // 当前编辑中的文字
    val textColor: Int = Color.BLACK,
    val textSize: Int = 10,
    val textX: Float = 0.5f,
    val textY: Float = 0.5f,
    val textOutline: Boolean = false,
    val textFont: Int = 0,
    // —— 浑圆 / 浑横 ——
    val bubbleType: Int = 0,
    val bubbleX: Float = 0.5f,
    val bubbleY: Float = 0.5f,
    val bubbleColor: Int = Color.WHITE,
    val bubbleW: Float = 0f,                            // 0=自动
    val bubbleH: Float = 0f,
    val bubbleAlpha: Float = 1f,                        // 气泡填充透明度
    // —— 多文字对象 ——该页可添加多组独立文字；上方 text* 字段为当前新建/编辑的默认样式。——
    val texts: List<TextObj> = emptyList(),
    // —— 画笔笔迹 ——
    val strokes: List<StrokeObj> = emptyList(),
    // —— 贴纸条目 ——
    val stickers: List<StickerObj> = emptyList()
)
