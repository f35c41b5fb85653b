/*
 * Phone stand-in's window: starts the server stand-in on 127.0.0.1 and points the app at it, runs
 * MainActivity under Robolectric (as a one-test JUnit run, which is how Robolectric hosts Android),
 * and shows the activity's Compose content in a desktop window of phone size. Mouse and keys act
 * as touch and typing. Launchers are answered by a file chooser, permission prompts granted;
 * started intents and toasts are printed on the console; pictures and downloads land in phone/.
 * Start it with the README's start command; closing the window ends it.
 */
package com.altebex.stubs

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.awt.ComposeWindow
import com.altebex.app.MainActivity
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.JFileChooser
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneWindow {
    @Test
    fun run() {
        System.setProperty("java.awt.headless", "false")  // Robolectric sets it for tests; this run shows a window
        // The release to announce, as the server alone takes it: code, name, apk file, notes
        val release = System.getProperty("altebex.release").orEmpty().split(" ", limit = 4).filter { it.isNotEmpty() }
        val port = StubServer(File("stub-data"), StubServer.Release.of(release)).start(0).address.port
        System.setProperty("altebex.server", "http://127.0.0.1:$port")
        Phone.install()
        Phone.storage = File("phone")
        Phone.chooser = ::chooseFiles
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val closed = CountDownLatch(1)
        SwingUtilities.invokeAndWait {
            // The window's thread gets a looper, so toasts and handlers work there as on a phone
            if (Looper.myLooper() == null) Looper.prepare()
            ComposeWindow().apply {
                title = "AlteBex"
                setSize(412, 860)
                defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosed(e: WindowEvent) = closed.countDown()
                })
                setContent { activity.content!!() }
                isVisible = true
            }
        }
        println("[phone] AlteBex is running; close the window to stop")
        val app = RuntimeEnvironment.getApplication() as Application
        while (!closed.await(100, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            for (source in listOf(shadowOf(app), shadowOf(activity))) {
                while (true) printStarted(source.nextStartedActivity ?: break)
            }
        }
    }

    private fun printStarted(intent: Intent) {
        val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        println("[phone] started: $intent" + (inner?.let { " -> $it ${it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }}" } ?: ""))
    }

    /** A file chooser for the camera, the photo picker and the document pickers; null is a cancel */
    private fun chooseFiles(what: String): List<File>? {
        var picked: List<File>? = null
        val ask = {
            val chooser = JFileChooser(File(".").absoluteFile).apply {
                dialogTitle = "Phone: $what"
                isMultiSelectionEnabled = what == "gallery"
            }
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
                picked = if (chooser.isMultiSelectionEnabled) chooser.selectedFiles.toList() else listOf(chooser.selectedFile)
        }
        if (SwingUtilities.isEventDispatchThread()) ask() else SwingUtilities.invokeAndWait(ask)
        return picked
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(PhoneWindow::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
