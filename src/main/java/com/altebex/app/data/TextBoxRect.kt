package com.altebex.app.data

/** OCR 文本框坐标（上传识别的图片像素） */
data class TextBoxRect(val left: Float, val top: Float, val right: Float, val bottom: Float)
