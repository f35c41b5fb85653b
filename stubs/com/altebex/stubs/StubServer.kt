/*
 * Server stand-in: a small HTTP server on 127.0.0.1 in place of the app's one backend, which
 * can't be had here. Sign-in (accounts, passwords, one live token per account), the trial count
 * and password resets are a plain stand-in kept in memory; the licence route always refuses.
 * OCR runs Debian's tesseract (chi_sim+eng); tables go through Apache POI to .xlsx; PDF to Word
 * is PDFBox text extraction written by POI; Word to PDF is POI's paragraphs written by PDFBox
 * with a CJK TrueType font. The update routes announce the release given at start. Crash logs are stored as files under the folder given at start and
 * printed. Start alone: see README.
 */
package com.altebex.stubs

import com.altebex.app.BuildConfig
import com.altebex.app.data.MemberManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.apache.fontbox.ttf.TrueTypeCollection
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.BreakType
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.json.JSONArray
import org.json.JSONObject

class StubServer(private val dataDir: File, private val release: Release = Release()) {
    /** The latest release announced by /api/version and served by /api/apk; by default the app's own version */
    class Release(val code: Int = BuildConfig.VERSION_CODE, val name: String = BuildConfig.VERSION_NAME,
                  val notes: String = "", val apk: File? = null) {
        companion object {
            /** The release from start arguments: code, name, apk file, then optionally notes; none gives the app's own */
            fun of(args: List<String>) = if (args.size >= 3) Release(args[0].toInt(), args[1], args.getOrElse(3) { "" }, File(args[2])) else Release()
        }
    }

    private class Account(var password: String, val resetCode: String) {
        var token = ""
        var used = 0
    }

    /** One word that tesseract found, with its box in image pixels and its line's key */
    private class Word(val text: String, val l: Int, val t: Int, val r: Int, val b: Int, val conf: Float, val line: String)

    private val accounts = ConcurrentHashMap<String, Account>()

    fun start(port: Int): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { ex ->
            try {
                route(ex, ex.requestBody.use { it.readBytes() })
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, JSONObject().put("ok", false).put("error", e.toString()))
            }
        }
        server.start()
        println("[stub server] listening on http://127.0.0.1:${server.address.port}")
        return server
    }

    private fun route(ex: HttpExchange, body: ByteArray) {
        val req = { JSONObject(String(body, Charsets.UTF_8)) }
        when (ex.requestURI.path) {
            "/api/login" -> send(ex, 200, login(req()))
            "/api/me" -> authed(ex) { a, acct -> JSONObject().put("ok", true).put("phone", acct).put("user", user(a)) }
            "/api/use" -> authed(ex) { a, _ ->
                if (a.used >= MemberManager.TRIAL_LIMIT) fail("试用次数已用完").put("user", user(a))
                else JSONObject().put("ok", true).put("user", user(a.apply { used++ }))
            }
            "/api/verify_code" -> authed(ex) { _, _ -> fail("激活码无效") }
            "/api/verify_reset" -> send(ex, 200, req().let { j ->
                val acct = j.optString("account")
                if (accounts[acct]?.resetCode == j.optString("code")) JSONObject().put("ok", true).put("account", acct)
                else fail("重置码错误")
            })
            "/api/reset_pwd" -> send(ex, 200, req().let { j ->
                val a = accounts[j.optString("account")]
                if (a == null || a.resetCode != j.optString("code")) fail("重置码错误")
                else { a.password = j.optString("new_password"); JSONObject().put("ok", true) }
            })
            "/api/crash" -> req().let { j ->
                val dir = File(dataDir, "crash").apply { mkdirs() }
                val logs = j.getJSONArray("logs")
                for (i in 0 until logs.length()) {
                    File.createTempFile("crash_", ".txt", dir).writeText(logs.getString(i))
                    println("[stub server] crash log from ${j.optString("device_id")} (${j.optString("version")}):\n${logs.getString(i)}")
                }
                send(ex, 200, JSONObject().put("ok", true))
            }
            "/api/version" -> send(ex, 200, JSONObject().put("ok", true).put("version_code", release.code)
                .put("version_name", release.name).put("notes", release.notes).put("apk_url", "/api/apk"))
            "/api/apk" -> release.apk?.let { send(ex, 200, it.readBytes(), "application/vnd.android.package-archive") }
                ?: send(ex, 404, fail("no release file"))
            "/ocr" -> req().let { j ->
                val img = java.util.Base64.getDecoder().decode(j.getString("img"))
                if (j.optString("type") == "table") send(ex, 200, table(img), XLSX)
                else send(ex, 200, text(img))
            }
            "/pdf/toword" -> send(ex, 200, pdfToDocx(filePart(ex, body)), DOCX)
            "/pdf/word" -> send(ex, 200, docxToPdf(filePart(ex, body)), "application/pdf")
            else -> send(ex, 404, fail("not found"))
        }
    }

    private fun fail(error: String) = JSONObject().put("ok", false).put("error", error)

    private fun user(a: Account) = JSONObject().put("activated", false).put("expire_at", 0).put("used", a.used)
        .put("expired", false).put("activated_at", 0).put("vip", "")

    private fun login(j: JSONObject): JSONObject {
        val acct = j.optString("account")
        val pwd = j.optString("password")
        val a = if (j.optString("mode") == "register") {
            if (acct.isBlank() || pwd.isBlank()) return fail("账号和密码不能为空")
            val code = (100000..999999).random().toString()
            accounts.putIfAbsent(acct, Account(pwd, code))?.let { return fail("账号已存在") }
            println("[stub server] reset code for $acct: $code")
            accounts.getValue(acct)
        } else {
            accounts[acct]?.takeIf { it.password == pwd } ?: return fail("账号或密码错误")
        }
        a.token = UUID.randomUUID().toString()  // a newer login makes the older token answer 401
        return JSONObject().put("ok", true).put("token", a.token).put("phone", acct)
    }

    private fun authed(ex: HttpExchange, answer: (Account, String) -> JSONObject) {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").orEmpty()
        val hit = accounts.entries.firstOrNull { token.isNotEmpty() && it.value.token == token }
        if (hit == null) send(ex, 401, fail("登录已失效"))
        else synchronized(hit.value) { send(ex, 200, answer(hit.value, hit.key)) }
    }

    private fun tesseract(img: ByteArray, psm: Int): List<Word> {
        val f = File.createTempFile("ocr", ".img").apply { writeBytes(img) }
        try {
            val p = ProcessBuilder("tesseract", f.path, "stdout", "-l", "chi_sim+eng", "--psm", "$psm", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val tsv = p.inputStream.bufferedReader().use { it.readText() }
            p.waitFor()
            return tsv.lines().drop(1).mapNotNull { row ->
                val c = row.split('\t')
                if (c.size < 12 || c[0] != "5" || c[11].isBlank()) return@mapNotNull null
                val l = c[6].toInt(); val t = c[7].toInt()
                Word(c[11].trim(), l, t, l + c[8].toInt(), t + c[9].toInt(), c[10].toFloat(), "${c[2]}.${c[3]}.${c[4]}")
            }
        } finally {
            f.delete()
        }
    }

    /** Words joined as written: a space only between two non-CJK words */
    private fun join(words: List<Word>) = words.fold("") { acc, w ->
        if (acc.isNotEmpty() && acc.last().code < 0x2E80 && w.text.first().code < 0x2E80) "$acc ${w.text}" else acc + w.text
    }

    /** `{"texts": [line…], "blocks": [{"text", "box": [left, top, right, bottom], "score"}…]}`, boxes in image pixels */
    private fun text(img: ByteArray): JSONObject {
        val texts = JSONArray()
        val blocks = JSONArray()
        for (line in tesseract(img, 3).groupBy { it.line }.values) {
            val text = join(line)
            texts.put(text)
            blocks.put(JSONObject().put("text", text).put("score", line.map { it.conf }.average() / 100)
                .put("box", JSONArray(listOf(line.minOf { it.l }, line.minOf { it.t }, line.maxOf { it.r }, line.maxOf { it.b }))))
        }
        return JSONObject().put("texts", texts).put("blocks", blocks)
    }

    /** Rows from words whose centres share a height, cells from wide gaps, columns from cells that overlap across rows */
    private fun table(img: ByteArray): ByteArray {
        val words = tesseract(withoutRules(img), 11).filter { it.text.any(Char::isLetterOrDigit) }
        val h = words.map { it.b - it.t }.sorted().getOrElse(words.size / 2) { 1 }
        val rows = mutableListOf<MutableList<Word>>()
        for (w in words.sortedBy { it.t + it.b }) {
            val row = rows.lastOrNull()
            if (row != null && Math.abs((w.t + w.b) - (row[0].t + row[0].b)) < h) row.add(w) else rows.add(mutableListOf(w))
        }
        val cells = rows.map { row ->
            row.sortBy { it.l }
            row.fold(mutableListOf<MutableList<Word>>()) { acc, w ->
                if (acc.isEmpty() || w.l - acc.last().last().r > h) acc.add(mutableListOf(w)) else acc.last().add(w)
                acc
            }
        }
        val cols = mutableListOf<IntArray>()
        for (c in cells.flatten().sortedBy { it.first().l }) {
            val r = c.last().r
            if (cols.isNotEmpty() && c.first().l <= cols.last()[1]) cols.last()[1] = maxOf(cols.last()[1], r)
            else cols.add(intArrayOf(c.first().l, r))
        }
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Sheet1")
            cells.forEachIndexed { i, row ->
                val xr = sheet.createRow(i)
                for (c in row) xr.createCell(cols.indexOfFirst { c.first().l in it[0]..it[1] }).setCellValue(join(c))
            }
            return ByteArrayOutputStream().also { wb.write(it) }.toByteArray()
        }
    }

    /** The image with its long straight lines (a table's rules) painted white, as PNG */
    private fun withoutRules(img: ByteArray): ByteArray {
        val bi = ImageIO.read(ByteArrayInputStream(img)) ?: return img
        val dark = { x: Int, y: Int -> bi.getRGB(x, y).let { (it shr 16 and 255) + (it shr 8 and 255) + (it and 255) } < 384 }
        val rows = (0 until bi.height).filter { y -> (0 until bi.width).count { dark(it, y) } > bi.width / 2 }
        val cols = (0 until bi.width).filter { x -> (0 until bi.height).count { dark(x, it) } > bi.height / 2 }
        for (y in rows) for (yy in maxOf(0, y - 1)..minOf(bi.height - 1, y + 1)) for (x in 0 until bi.width) bi.setRGB(x, yy, -1)
        for (x in cols) for (xx in maxOf(0, x - 1)..minOf(bi.width - 1, x + 1)) for (y in 0 until bi.height) bi.setRGB(xx, y, -1)
        return ByteArrayOutputStream().also { ImageIO.write(bi, "png", it) }.toByteArray()
    }

    private fun pdfToDocx(pdf: ByteArray): ByteArray = Loader.loadPDF(pdf).use { doc ->
        XWPFDocument().use { docx ->
            val strip = PDFTextStripper()
            for (p in 1..doc.numberOfPages) {
                strip.startPage = p
                strip.endPage = p
                for (line in strip.getText(doc).lines().filter { it.isNotBlank() }) docx.createParagraph().createRun().setText(line)
                if (p < doc.numberOfPages) docx.createParagraph().createRun().addBreak(BreakType.PAGE)
            }
            ByteArrayOutputStream().also { docx.write(it) }.toByteArray()
        }
    }

    private fun docxToPdf(docx: ByteArray): ByteArray = PDDocument().use { doc ->
        val paras = XWPFDocument(ByteArrayInputStream(docx)).use { d -> d.paragraphs.map { it.text.replace('\t', ' ') } }
        val ttc = TrueTypeCollection(CJK_FONT)
        val font = PDType0Font.load(doc, ttc.getFontByName("WenQuanYiZenHei"), true)
        val size = 12f
        val margin = 50f
        val width = PDRectangle.A4.width - 2 * margin
        val lines = paras.flatMap { para ->
            para.fold(mutableListOf("")) { acc, ch ->
                if (font.getStringWidth(acc.last() + ch) / 1000 * size > width) acc.add("$ch") else acc[acc.lastIndex] += ch
                acc
            }
        }
        var y = 0f
        var cs: PDPageContentStream? = null
        for (line in lines) {
            if (cs == null || y < margin) {
                cs?.close()
                cs = PDPageContentStream(doc, PDPage(PDRectangle.A4).also { doc.addPage(it) })
                y = PDRectangle.A4.height - margin
            }
            y -= size * 1.5f
            if (line.isNotEmpty()) cs.run { beginText(); setFont(font, size); newLineAtOffset(margin, y); showText(line); endText() }
        }
        cs?.close()
        ttc.close()
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }

    /** The bytes of the multipart part named "file" */
    private fun filePart(ex: HttpExchange, body: ByteArray): ByteArray {
        val boundary = ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        val s = String(body, Charsets.ISO_8859_1)
        val start = s.indexOf("\r\n\r\n", s.indexOf("name=\"file\"")) + 4
        return body.copyOfRange(start, s.indexOf("\r\n--$boundary", start))
    }

    private fun send(ex: HttpExchange, code: Int, json: JSONObject) =
        send(ex, code, json.toString().toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        private const val DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        private val CJK_FONT = File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc")

        @JvmStatic
        fun main(args: Array<String>) {
            // args: port, data folder, then optionally the release to announce: code, name, apk file, notes
            StubServer(File(args.getOrNull(1) ?: "stub-data"), Release.of(args.drop(2))).start(args.getOrNull(0)?.toInt() ?: 5001)
            Thread.currentThread().join()
        }
    }
}
