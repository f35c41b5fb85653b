/*
 * Sends documents to a remote conversion service and saves the returned bytes as local files. Each
 * suspend function runs on the IO dispatcher and posts to a path under MemberManager.BASE_URL. The
 * table request sends JSON holding a Base64 image, while the two document requests send a
 * single-part multipart upload. A 200 response with a non-empty body is written to app storage
 * under the caller's name plus an extension. Any other status, an empty body or any exception
 * yields null, and the connection is disconnected in finally.
 */
package com.altebex.app.data

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 云端 API 封装：转表格、PDF 转 Word、Word 转 PDF。
 * 有登录令牌时携带 Authorization 头，无令牌时直接调用。
 */
object CloudApi {

    /**
     * This is a getter, not a stored value, so each request reads MemberManager.BASE_URL at call
     * time.
     */
    private val BASE_URL get() = MemberManager.BASE_URL

    /** 转表格：返回图片ocr提取表格 -> excel 下载*/
    suspend fun tableToExcel(context: Context, imageBytes: ByteArray, fileName: String): File? = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            // The whole image is Base64-encoded into the JSON string, growing it by about a third:
            // 3000 bytes become 4000 characters.
            val base64 = Base64.getEncoder().encodeToString(imageBytes)
            val json = JSONObject().apply {
                put("img", base64)
                put("type", "table")
                put("format", "file")
            }.toString()
            val url = URL("$BASE_URL/ocr")
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                MemberManager.getToken().takeIf { it.isNotEmpty() }?.let { setRequestProperty("Authorization", "Bearer $it") }
                doOutput = true
                connectTimeout = 20_000
                readTimeout = 30_000
                // Headers and timeouts must be set before outputStream is opened, because opening
                // it connects and later property changes are rejected.
                outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
            }
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
            val xlsxBytes = connection.inputStream.use { it.readBytes() }
            // An empty 200 body counts as failure, so no zero-length file is written.
            if (xlsxBytes.isEmpty()) return@withContext null
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files directory is the fallback.
            val dir = context.getExternalFilesDir(null) ?: context.filesDir
            // FileOutputStream replaces an existing file. For example, fileName "report"
            // overwrites report.xlsx.
            val outFile = File(dir, "$fileName.xlsx")
            FileOutputStream(outFile).use { it.write(xlsxBytes) }
            outFile
        } catch (_: Exception) {
            null
        } finally {
            connection?.disconnect()
        }
    }

    /** PDF 转 Word：上传 PDF 返回 .docx 文件 */
    suspend fun pdfToWord(context: Context, pdfBytes: ByteArray, fileName: String): File? = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            // A random UUID with its dashes removed gives 32 hex characters, making the boundary
            // unlikely to appear inside the PDF bytes.
            val boundary = "----FormBoundary" + java.util.UUID.randomUUID().toString().replace("-", "")
            val url = URL("$BASE_URL/pdf/toword")
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                MemberManager.getToken().takeIf { it.isNotEmpty() }?.let { setRequestProperty("Authorization", "Bearer $it") }
                doOutput = true
                connectTimeout = 20_000
                readTimeout = 60_000
                // The multipart body is assembled fully in memory, so its size is the PDF size
                // plus the part headers, and it is sent in one write.
                val body = ByteArrayOutputStream()
                body.write("--$boundary\r\n".toByteArray(Charsets.UTF_8))
                body.write("Content-Disposition: form-data; name=\"file\"; filename=\"input.pdf\"\r\n".toByteArray(Charsets.UTF_8))
                body.write("Content-Type: application/pdf\r\n\r\n".toByteArray(Charsets.UTF_8))
                body.write(pdfBytes)
                body.write("\r\n".toByteArray(Charsets.UTF_8))
                // The closing delimiter is the boundary followed by two dashes, which ends the
                // multipart body.
                body.write("--$boundary--\r\n".toByteArray(Charsets.UTF_8))
                outputStream.use { it.write(body.toByteArray()) }
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
            val docxBytes = connection.inputStream.use { it.readBytes() }
            if (docxBytes.isEmpty()) return@withContext null
            val dir = context.getExternalFilesDir(null) ?: context.filesDir
            // Same save rule as the table request: any existing fileName.docx in the chosen
            // directory is overwritten.
            val outFile = File(dir, "$fileName.docx")
            FileOutputStream(outFile).use { it.write(docxBytes) }
            outFile
        } catch (_: Exception) {
            null
        } finally {
            connection?.disconnect()
        }
    }

    /** Word 转 PDF：上传 .docx 返回 PDF 文件 */
    suspend fun wordToPdf(context: Context, docxBytes: ByteArray, fileName: String): File? = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            // Same boundary scheme as pdfToWord. Only the endpoint, the part's filename and its
            // content type differ.
            val boundary = "----FormBoundary" + java.util.UUID.randomUUID().toString().replace("-", "")
            val url = URL("$BASE_URL/pdf/word")
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                MemberManager.getToken().takeIf { it.isNotEmpty() }?.let { setRequestProperty("Authorization", "Bearer $it") }
                doOutput = true
                connectTimeout = 20_000
                readTimeout = 60_000
                val body = ByteArrayOutputStream()
                body.write("--$boundary\r\n".toByteArray(Charsets.UTF_8))
                body.write("Content-Disposition: form-data; name=\"file\"; filename=\"input.docx\"\r\n".toByteArray(Charsets.UTF_8))
                body.write("Content-Type: application/vnd.openxmlformats-officedocument.wordprocessingml.document\r\n\r\n".toByteArray(Charsets.UTF_8))
                body.write(docxBytes)
                body.write("\r\n".toByteArray(Charsets.UTF_8))
                body.write("--$boundary--\r\n".toByteArray(Charsets.UTF_8))
                outputStream.use { it.write(body.toByteArray()) }
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
            val pdfBytes = connection.inputStream.use { it.readBytes() }
            if (pdfBytes.isEmpty()) return@withContext null
            val dir = context.getExternalFilesDir(null) ?: context.filesDir
            // Writes fileName.pdf, replacing any existing file of that name.
            val outFile = File(dir, "$fileName.pdf")
            FileOutputStream(outFile).use { it.write(pdfBytes) }
            outFile
        } catch (_: Exception) {
            null
        } finally {
            // This runs after success, after failure and after the early null returns inside try.
            connection?.disconnect()
        }
    }
}
