/*
 * Sends a drawn two-line image through OcrApi.recognize to the StubServer and expects one string
 * per drawn line, top line first. The PNG bytes come from textBitmap and png.
 */
package com.altebex.app.data

import com.altebex.app.png
import com.altebex.app.startTestServer
import com.altebex.app.textBitmap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The table, PDF and Word clients are tested through their screens (CloudToolsScreenTest) */
@RunWith(RobolectricTestRunner::class)
class OcrApiTest {
    @Test fun recognizeReadsTheDrawnLines() = runBlocking {
        startTestServer()
        assertEquals(listOf("HELLO WORLD", "Scanner 2024"), OcrApi.recognize(textBitmap("HELLO WORLD", "Scanner 2024").png()))
    }
}
