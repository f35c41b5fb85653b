/*
 * Checks the editor's geometry helpers against numbers worked by hand: mapping between screen and
 * bitmap coordinates, hit tests, and how crop, rotation and mirroring move normalised object
 * positions. All tests share one 400×200 bitmap shown in a 1000×800 container at scale 2 with
 * offset (30, -20), held in Compose states because the helpers take states. Crop, rotate and
 * mirror hand their result to a callback, which the tests capture in out, and they push onto the
 * shared history states.
 */
package com.altebex.app.ui.screen

import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewEditorMathTest {
    /**
     * At scale 2 the bitmap is drawn 800×400. That leaves a margin of 100 px left and right and
     * 200 px top and bottom, before the offset is added.
     */
    private val bmp = mutableStateOf<Bitmap?>(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888))
    private val cs = mutableStateOf(IntSize(1000, 800))
    private val sc = mutableStateOf(2f)
    private val off = mutableStateOf(Offset(30f, -20f))
    private val history = mutableStateOf<List<List<EditablePage>>>(emptyList())
    private val historyIndex = mutableStateOf(-1)

    private fun near(expected: Float, actual: Float) = assertEquals(expected, actual, 0.001f)

    @Test fun screenAndBitmapMapBothWays() {
        val s = bmpToScreen(bmp, cs, sc, off, 100f, 50f)
        // Worked: x = 100 margin + 30 offset + 100·2 = 330 and y = 200 margin − 20 offset + 50·2 =
        // 280. Mapping back gives 100/400 and 50/200, both 0.25.
        assertEquals(Offset((1000 - 800) / 2f + 30f + 200f, (800 - 400) / 2f - 20f + 100f), s)
        val (nx, ny) = screenToNorm(bmp, cs, sc, off, s.x, s.y)
        near(0.25f, nx); near(0.25f, ny)
    }

    @Test fun hitTestsFindTheTopmostObject() {
        // The first two texts sit on the same spot, so the hit must go to the later one in the
        // list, the one drawn on top.
        val texts = mutableStateOf(listOf(TextObj("下面", x = 0.5f, y = 0.5f), TextObj("上面", x = 0.5f, y = 0.5f), TextObj("远处", x = 0.1f, y = 0.1f)))
        val centre = bmpToScreen(bmp, cs, sc, off, 200f, 100f)
        assertEquals(1, hitTextIndex(bmp, cs, sc, off, texts, centre.x, centre.y))
        val corner = bmpToScreen(bmp, cs, sc, off, 399f, 199f)
        // The bottom-right corner pixel lies away from every text, so no index is found.
        assertNull(hitTextIndex(bmp, cs, sc, off, texts, corner.x, corner.y))

        val page = EditablePage(bmp.value!!, stickers = listOf(StickerObj("😀", 0.5f, 0.5f, 0.2f), StickerObj("😎", 0.55f, 0.5f, 0.2f)))
        // 0.52 lies within both stickers and the later one wins; 0.41 reaches only the first
        // sticker.
        assertEquals(1, hitStickerIndex(page, 0.52f, 0.5f))
        assertEquals(0, hitStickerIndex(page, 0.41f, 0.5f))
        assertNull(hitStickerIndex(page, 0.9f, 0.9f))
    }

    @Test fun cropKeepsObjectsOnTheirPlaceOfThePicture() {
        val page = EditablePage(bmp.value!!, stickers = listOf(StickerObj(x = 0.75f, y = 0.5f, size = 0.1f)),
            strokes = listOf(StrokeObj(pts = listOf(0.25f to 0.25f))))
        var out: EditablePage? = null
        // The crop box runs from (0.25, 0.5) to (0.75, 1), half of each side. The result is
        // therefore 200×100, and every position maps as (v − start) / 0.5.
        applyCrop(page, listOf(TextObj("字", size = 10, x = 0.5f, y = 0.75f)), mutableStateOf(0.25f), mutableStateOf(0.5f), mutableStateOf(0.75f),
            mutableStateOf(1f), listOf(page), history, historyIndex, { _, p -> out = p }, mutableStateOf(0), mutableStateOf(true),
            mutableStateOf(3f), mutableStateOf(Offset(5f, 5f)))
        val p = out!!
        assertEquals(200 to 100, p.bmp.width to p.bmp.height)
        // Text (0.5, 0.75) becomes ((0.5−0.25)/0.5, (0.75−0.5)/0.5) = (0.5, 0.5), and its size
        // doubles because the picture is now half as large.
        near(0.5f, p.texts[0].x); near(0.5f, p.texts[0].y); assertEquals(20, p.texts[0].size)
        // Sticker (0.75, 0.5) lands on (1, 0) and its size goes from 0.1 to 0.2. The stroke point
        // (0.25, 0.25) goes to (0, −0.5), which is outside the crop but kept rather than dropped.
        near(1f, p.stickers[0].x); near(0f, p.stickers[0].y); near(0.2f, p.stickers[0].size)
        near(0f, p.strokes[0].pts[0].first); near(-0.5f, p.strokes[0].pts[0].second)
        // One crop adds exactly one history entry.
        assertEquals(1, history.value.size)
    }

    @Test fun rotateAndMirrorCarryPositions() {
        val page = EditablePage(bmp.value!!, stickers = listOf(StickerObj(x = 0.1f, y = 0.2f)))
        val texts = listOf(TextObj("字", size = 10, x = 0.1f, y = 0.2f))
        var out: EditablePage? = null
        // Each call starts again from the original page and texts, not from the previous result.
        rotatePageBy(0, page, texts, 90, { _, p -> out = p }, listOf(page), history, historyIndex)
        assertEquals(200 to 400, out!!.bmp.width to out!!.bmp.height)
        // A quarter turn clockwise maps (x, y) to (1 − y, x), so (0.1, 0.2) becomes (0.8, 0.1).
        // The 400-wide picture is now 200 wide, so size 10 becomes 20.
        near(0.8f, out!!.texts[0].x); near(0.1f, out!!.texts[0].y); assertEquals(20, out!!.texts[0].size)
        rotatePageBy(0, page, texts, -90, { _, p -> out = p }, listOf(page), history, historyIndex)
        // A turn of −90 maps (x, y) to (y, 1 − x), so (0.1, 0.2) becomes (0.2, 0.9).
        near(0.2f, out!!.stickers[0].x); near(0.9f, out!!.stickers[0].y)
        mirrorPage(page, texts, listOf(page), history, historyIndex, { _, p -> out = p }, mutableStateOf(0), mutableStateOf(2f), mutableStateOf(Offset.Zero))
        assertEquals(400 to 200, out!!.bmp.width to out!!.bmp.height)
        // Mirroring keeps the picture size and maps x to 1 − x, so 0.1 becomes 0.9 and y is
        // unchanged.
        near(0.9f, out!!.texts[0].x); near(0.2f, out!!.texts[0].y)
    }
}
