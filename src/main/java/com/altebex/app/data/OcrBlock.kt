package com.altebex.app.data

/** 单个 OCR 文本块：坐标 + 文字 + 置信度 */
data class OcrBlock(
    val bounds: TextBoxRect,
    val text: String,
    val conf: Float = 0f
)
