package com.altebex.app.ui.screen

/** 浑圆 / 浑横 中心坐标 + 宽高 */
data class BubbleGeom(val cx: Float, val cy: Float, val w: Float, val h: Float)
