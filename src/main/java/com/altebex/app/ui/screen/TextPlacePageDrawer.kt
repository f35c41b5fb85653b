/*
 * Draws the page bitmap fitted to the canvas, zoomed by scale and panned by offset. The page text
 * and a red ring are drawn at pos, taken as fractions of the drawn image's size.
 */
package com.altebex.app.ui.screen

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.*

class TextPlacePageDrawer(
    private val page:PdfPage,
    private val scale:MutableState<Float>,
    private val offset:MutableState<Offset>,
    private val pos:MutableState<Offset>
) : (DrawScope)->Unit {
    override fun invoke(scope:DrawScope) {
        val bw=scope.size.width; val bh=scope.size.height
        val nc=scope.drawContext.canvas.nativeCanvas
        val bmpW=page.bmp.width.toFloat(); val bmpH=page.bmp.height.toFloat()
        // The fit keeps the whole bitmap visible: 1000x2000 in a 500x500 box gives
        // min(0.5,0.25)=0.25, so 250x500.
        val scaleFit=minOf(bw/bmpW,bh/bmpH)
        // Left and top below use the unzoomed size, so zoom grows from the top-left corner. Scale
        // 2 above gives 500x1000 at left 125.
        val imgW=bmpW*scaleFit*scale.value; val imgH=bmpH*scaleFit*scale.value
        // Centered on the fitted (unzoomed) size, then shifted by the pan offset
        val imgLeft=(bw-bmpW*scaleFit)/2f+offset.value.x
        val imgTop=(bh-bmpH*scaleFit)/2f+offset.value.y
        nc.drawBitmap(page.bmp,null,RectF(imgLeft,imgTop,imgLeft+imgW,imgTop+imgH),Paint())
        val tp=Paint().apply{
            color=page.textColor
            // Text height follows the drawn image height, e.g. 0.05 of 1000px gives 50px, and
            // never drops below 10px.
            textSize=(page.textSize*imgH).coerceAtLeast(10f)
            typeface=Typeface.create(Typeface.DEFAULT,Typeface.BOLD)
            isAntiAlias=true
            setShadowLayer(6f,0f,0f,Color.BLACK)
        }
        val tw=tp.measureText(page.text)
        val th=Rect().also{tp.getTextBounds(page.text,0,page.text.length,it)}.height()
        // The text is centered horizontally on the point, and y is the baseline, so the glyphs sit
        // above it.
        val tx=imgLeft+pos.value.x*imgW-tw/2f
        val ty=imgTop+pos.value.y*imgH
        nc.drawText(page.text,tx,ty,tp)
        tp.clearShadowLayer()
        val mc=imgLeft+pos.value.x*imgW; val mkY=imgTop+pos.value.y*imgH
        // The ring marks the exact point pos maps to, however wide the text is.
        nc.drawCircle(mc,mkY,20f,Paint().apply{style=Paint.Style.STROKE;strokeWidth=5f;color=Color.rgb(231,76,60)})
    }
}
