/*
 * Lets two fingers zoom and pan by writing to shared scale and offset states, while a single
 * pointer changes nothing. Each gesture first adds up zoom and pan without consuming any events.
 * Once that motion passes the touch slop, every later event with at least two pressed pointers is
 * consumed and applied to the states. The loop runs until every pointer has lifted.
 */
package com.altebex.app.ui.screen

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

/** 2本指で拡大縮小・パン。タッチスロップを超えるまでは何も消費しない。 */
suspend fun PointerInputScope.pinchZoomGestures(
    scale: MutableState<Float>,
    offset: MutableState<Offset>
) {
    awaitEachGesture {
        // With requireUnconsumed = false, a down event that another handler already consumed still
        // starts tracking.
        awaitFirstDown(requireUnconsumed = false)
        var zoom = 1f
        var pan = Offset.Zero
        var pastTouchSlop = false
        val touchSlop = viewConfiguration.touchSlop
        var event = awaitPointerEvent()
        while (true) {
            val pressed = event.changes.filter { it.pressed }
            if (!pastTouchSlop) {
                if (pressed.size >= 2) {
                    zoom *= event.calculateZoom()
                    pan += event.calculatePan()
                    val centroid = event.calculateCentroidSize(useCurrent = false)
                    // Turns the zoom factor into pixels so it can be compared with the slop: a
                    // zoom of 1.1 at a centroid size of 100 px gives 10 px.
                    val zoomMotion = abs(zoom - 1f) * centroid
                    val panMotion = pan.getDistance()
                    if (zoomMotion > touchSlop || panMotion > touchSlop) {
                        pastTouchSlop = true
                    }
                }
            }
            // This check comes after the slop block, so the event that crosses the slop is applied
            // and consumed at once.
            if (pastTouchSlop) {
                if (pressed.size >= 2) {
                    val z = event.calculateZoom()
                    val p = event.calculatePan()
                    pressed.forEach { it.consume() }
                    // The result is clamped, so 7 × 1.2 = 8.4 becomes 8.
                    scale.value = (scale.value * z).coerceIn(0.1f, 8f)
                    offset.value = offset.value + Offset(p.x, p.y)
                }
            }
            // Once no pointer is pressed, this gesture ends and awaitEachGesture waits for the
            // next one.
            if (event.changes.none { it.pressed }) break
            event = awaitPointerEvent()
        }
    }
}
