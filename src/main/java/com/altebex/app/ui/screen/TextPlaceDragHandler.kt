package com.altebex.app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Routes one drag either to panning the image or to moving the text anchor, depending on editMode.
 */
class TextPlaceDragHandler(
    private val imgLeft:Float,private val imgWpx:Float,
    private val imgTop:Float,private val imgHpx:Float,
    private val editMode:MutableState<Boolean>,
    private val offset:MutableState<Offset>,
    private val pos:MutableState<Offset>
) : (PointerInputChange,Offset)->Unit {
    override fun invoke(change:PointerInputChange,dragAmount:Offset) {
        // Consumed so enclosing gesture handlers do not also act on this drag.
        change.consume()
        // Outside edit mode the drag pans the image
        if(!editMode.value) {offset.value=offset.value+dragAmount; return}
        // In edit mode the text position follows the pointer, normalized to the image bounds
        val wx=((change.position.x-imgLeft)/imgWpx).coerceIn(0f,1f)
        // E.g. a pointer 30px above imgTop gives a negative fraction, clamped to 0.
        val wy=((change.position.y-imgTop)/imgHpx).coerceIn(0f,1f)
        // Kept as a 0..1 fraction of the image, so it survives later zoom and pan.
        pos.value=Offset(wx,wy)
    }
}
