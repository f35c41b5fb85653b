/*
 * Sends every drag in this pointer scope to a TextPlaceDragHandler. The handler either pans the
 * shared offset or moves the shared position, depending on editMode.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.textPlaceDragGestures(
    imgLeft:Float,imgWpx:Float,imgTop:Float,imgHpx:Float,
    editMode:MutableState<Boolean>,
    offset:MutableState<Offset>,
    pos:MutableState<Offset>
) {
    // The bounds are copied as plain floats, so a changed image layout needs a new call.
    detectDragGestures(onDrag=TextPlaceDragHandler(
        imgLeft=imgLeft, imgWpx=imgWpx,
        imgTop=imgTop, imgHpx=imgHpx,
        editMode=editMode, offset=offset, pos=pos
    ))
}
