/*
 * Zooms the preview bitmap evenly by scale and centres the scaled image in the container, then
 * adds the pan offset. The state is read each time the layer block runs.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.IntSize

internal class PreviewTransformLayer(
    private val previewBmp: Bitmap,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val containerSize: MutableState<IntSize>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.scaleX = scale.value
        layer.scaleY = scale.value
        // Centring: the margin is half the space left over after scaling. For example, a 1080 px
        // container with a 540 px bitmap at scale 1 gives a 270 px margin before the pan offset is
        // added.
        layer.translationX = offset.value.x + (containerSize.value.width - scale.value * previewBmp.width) / 2f
        layer.translationY = offset.value.y + (containerSize.value.height - scale.value * previewBmp.height) / 2f
        // With the origin at the top-left, scaling leaves that corner in place, so the translation
        // maths above stays correct.
        layer.transformOrigin = TransformOrigin(0f, 0f)
    }
}
