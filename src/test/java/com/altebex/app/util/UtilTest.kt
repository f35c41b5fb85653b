/*
 * Covers CrashLogger and PdfUtils.loadBitmap. The crash test installs the logger over an existing
 * default handler and fires it. It then checks that one log file with the exception and the app
 * version is written under filesDir/crash and stays there until an upload succeeds.
 */
package com.altebex.app.util

import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import com.altebex.app.startTestServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val crashDir get() = File(ctx.filesDir, "crash")

    @Test fun crashLogsStayUntilTheServerTakesThem() {
        startTestServer()
        var chained: Throwable? = null
        // A handler set before install lets the test see that the logger passes the exception on
        // to it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> chained = e }
        CrashLogger.install(ctx)
        val boom = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
        assertEquals(boom, chained)
        val log = crashDir.listFiles()!!.single().readText()
        assertTrue(log, log.contains("IllegalStateException: boom") && log.contains("2.33.7 (161)"))

        val url = System.getProperty("altebex.server")
        System.setProperty("altebex.server", "http://127.0.0.1:1")
        // Port 1 makes the upload fail; runCatching keeps that failure from ending the test, and
        // the log must remain.
        try { runCatching { CrashLogger.upload(ctx) } } finally { System.setProperty("altebex.server", url) }
        assertEquals(1, crashDir.listFiles()!!.size)
        CrashLogger.upload(ctx)
        assertEquals(0, crashDir.listFiles()!!.size)
    }

    @Test fun loadBitmapCapsTheLongSideAndTurnsByExif() {
        val wide = File(ctx.cacheDir, "wide.png")
        wide.outputStream().use { Bitmap.createBitmap(3200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val capped = PdfUtils.loadBitmap(ctx, Uri.fromFile(wide), 1600)!!
        // The 3200 px long side is capped to 1600, which halves both sides: 3200×800 becomes
        // 1600×400.
        assertEquals(1600 to 400, capped.width to capped.height)

        val photo = File(ctx.cacheDir, "photo.jpg")
        photo.writeBytes(PdfUtils.bitmapToBytes(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)))
        // EXIF says rotate 90°, so the loaded 300×100 image must come back turned to 100×300.
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}"); saveAttributes() }
        val upright = PdfUtils.loadBitmapCapped(ctx, Uri.fromFile(photo))!!
        assertEquals(100 to 300, upright.width to upright.height)
    }
}
