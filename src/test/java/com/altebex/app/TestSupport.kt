package com.altebex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import com.altebex.app.data.HistoryStore
import com.altebex.app.data.MemberManager
import com.altebex.app.ui.navigation.Routes
import com.altebex.stubs.Phone
import com.altebex.stubs.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Starts the server stand-in once per JVM on a free port and points the address setting at it */
fun startTestServer() {
    if (System.getProperty("altebex.server") == null) {
        val port = StubServer(kotlin.io.path.createTempDirectory("stub-server").toFile()).start(0).address.port
        System.setProperty("altebex.server", "http://127.0.0.1:$port")
    }
}

/** Registers a fresh account through the app's client; returns its name and the reset code the server printed */
fun registerFreshAccount(password: String = "secret1"): Pair<String, String> {
    startTestServer()
    MemberManager.init(RuntimeEnvironment.getApplication())
    MemberManager.clearMember()
    val account = "u" + System.nanoTime()
    val out = System.out
    val console = ByteArrayOutputStream()
    System.setOut(PrintStream(console, true, "UTF-8"))
    try {
        check(runBlocking { MemberManager.login(account, password, register = true) }.ok)
    } finally {
        System.setOut(out)
    }
    val code = Regex("reset code for $account: (\\d+)").find(console.toString("UTF-8"))!!.groupValues[1]
    return account to code
}

/** A white bitmap with each line drawn in black, one under another */
fun textBitmap(vararg lines: String, size: Float = 48f, width: Int = 900): Bitmap {
    val bmp = Bitmap.createBitmap(width, (lines.size * size * 2).toInt() + 40, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    canvas.drawColor(Color.WHITE)
    val paint = Paint().apply { color = Color.BLACK; textSize = size; isAntiAlias = true }
    lines.forEachIndexed { i, line -> canvas.drawText(line, 30f, 20 + size * 1.5f + i * size * 2, paint) }
    return bmp
}

/** A drawn two-row table: Name | Age, Alice | 30 */
fun tableBitmap(): Bitmap {
    val bmp = Bitmap.createBitmap(800, 260, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)
    c.drawColor(Color.WHITE)
    val p = Paint().apply { color = Color.BLACK; textSize = 48f; isAntiAlias = true; strokeWidth = 3f }
    for (y in listOf(20f, 130f, 240f)) c.drawLine(20f, y, 780f, y, p)
    for (x in listOf(20f, 400f, 780f)) c.drawLine(x, 20f, x, 240f, p)
    c.drawText("Name", 50f, 95f, p); c.drawText("Age", 430f, 95f, p)
    c.drawText("Alice", 50f, 205f, p); c.drawText("30", 430f, 205f, p)
    return bmp
}

/** A PDF with one page per text, written with PDFBox */
fun pdfOf(vararg pages: String): ByteArray = PDDocument().use { doc ->
    for (text in pages) {
        val page = PDPage().also { doc.addPage(it) }
        PDPageContentStream(doc, page).use {
            it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 14f)
            it.newLineAtOffset(72f, 700f); it.showText(text); it.endText()
        }
    }
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}

/** A .docx with one paragraph per text, written with POI */
fun docxOf(vararg paragraphs: String): ByteArray = XWPFDocument().use { d ->
    for (text in paragraphs) d.createParagraph().createRun().setText(text)
    ByteArrayOutputStream().also { d.write(it) }.toByteArray()
}

/** Bytes as a file the phone stand-in can hand over */
fun ByteArray.asFile(name: String): File =
    File(kotlin.io.path.createTempDirectory("input").toFile(), name).also { it.writeBytes(this) }

fun Bitmap.png(): ByteArray = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

/** Hosts a piece of UI in a NavHost with a real controller, inside an activity whose setContent provides LocalContext */
fun ComposeContentTestRule.hostContent(content: @Composable (NavHostController) -> Unit): ComponentActivity {
    preparePhone()
    val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    activity.setContent {
        val nav = rememberNavController()
        NavHost(nav, "screen") { composable("screen") { content(nav) } }
    }
    setContent { activity.content!!() }
    return activity
}

private fun preparePhone() {
    MemberManager.init(RuntimeEnvironment.getApplication())
    Phone.install()
    Phone.storage = kotlin.io.path.createTempDirectory("phone").toFile()
}

/** Starts the app as a user does: MainActivity built by Robolectric, its content shown */
fun ComposeContentTestRule.startApp(): MainActivity {
    preparePhone()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    setContent { activity.content!!() }
    return activity
}

/** What a user taps to reach each route: a bottom bar item or a Home tile */
val tapFor = mapOf(Routes.HISTORY to "历史", Routes.PROFILE to "我的", Routes.OCR_CAMERA to "拍照识字", Routes.IMG_TO_PPT to "图片转PPT",
    Routes.IMG_STITCH to "图片拼接", Routes.IMG_TO_PDF to "图片转PDF", Routes.TABLE_EXCEL to "拍表转Excel",
    Routes.WORD_TO_PDF to "Word转PDF", Routes.PDF_TO_WORD to "PDF转Word")

/** Opens a screen as a user reaches it: the app started, then the bottom bar or the Home tile tapped */
fun ComposeContentTestRule.openScreen(route: String): MainActivity {
    val activity = startApp()
    onNode(hasText(tapFor.getValue(route)) and hasClickAction()).performClick()
    waitForIdle()
    return activity
}

fun solid(w: Int, h: Int, color: Int): Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

/** Opens a multi-image screen for a fresh account and adds the pictures from the gallery */
fun ComposeContentTestRule.openWithPictures(route: String, vararg pictures: Bitmap): MainActivity {
    registerFreshAccount()
    HistoryStore.clear(RuntimeEnvironment.getApplication())
    val activity = openScreen(route)
    Phone.answers.add(pictures.mapIndexed { i, b -> b.png().asFile("p$i.png") })
    onNode(hasText("🖼 相册") and hasClickAction()).performClick()
    waitUntil(10000) { onAllNodesWithText("共 ${pictures.size} 页", substring = true).fetchSemanticsNodes().isNotEmpty() }
    return activity
}
