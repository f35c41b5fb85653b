/*
 * Sends a bitmap to the server's OCR endpoint and turns the JSON reply into positioned text blocks
 * or a saved plain-text file. Both public calls run on the IO dispatcher and shrink the picture
 * with scaled. They then pass it to post, which JPEG-encodes it, wraps it in Base64, POSTs it and
 * returns the parsed JSON object. recognizeWithBoxes hands the shrunk bitmap to onBase before
 * posting. recognizeAndSave joins the returned lines and writes them into the Downloads collection
 * through MediaStore.
 */
package com.altebex.app.data

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 服务器 OCR：POST $BASE_URL/ocr {"img": base64 JPEG, "type": "text"}
 *   response: {"texts": [行…], "blocks": [{"text", "box": [left, top, right, bottom], "score"}…]}
 * box 为上传图片的像素坐标。网络错误与非 200 响应抛出异常，由调用方提示。
 */
object ServerOcrClient {

    /** 上传图片最长边 */
    private const val MAX_SIDE = 1600

    class BoxResult(val blocks: List<OcrBlock>)

    /**
     * savedPath is the relative Download path, or null when the text was blank or nothing could be
     * written.
     */
    class SaveResult(val text: String, val savedPath: String?)

    /** 逐行识别并带框；onBase 收到实际上传的图片（框坐标以它为准） */
    suspend fun recognizeWithBoxes(context: Context, bitmap: Bitmap, onBase: (Bitmap) -> Unit): BoxResult =
        withContext(Dispatchers.IO) {
            val base = scaled(bitmap)
            /**
             * onBase runs before the request, so the caller already holds the base bitmap even if
             * post later throws.
             */
            onBase(base)
            /**
             * A reply without a blocks array gives an empty list instead of an error: the range is
             * then 0 until 0, so arr!! is never reached.
             */
            val arr = post(base).optJSONArray("blocks")
            BoxResult((0 until (arr?.length() ?: 0)).map { i ->
                val b = arr!!.getJSONObject(i)
                // A block without text or box throws JSONException, while a missing score becomes
                // 0.
                val box = b.getJSONArray("box")
                OcrBlock(
                    TextBoxRect(box.getDouble(0).toFloat(), box.getDouble(1).toFloat(), box.getDouble(2).toFloat(), box.getDouble(3).toFloat()),
                    b.getString("text"),
                    b.optDouble("score", 0.0).toFloat()
                )
            })
        }

    /** 识别全部文字并保存为 .txt 到手机下载（Download/逍遥工具），返回文字与保存位置 */
    suspend fun recognizeAndSave(context: Context, bitmap: Bitmap): SaveResult = withContext(Dispatchers.IO) {
        // Unlike recognizeWithBoxes, a reply without a texts array throws here, because
        // getJSONArray is used.
        val arr = post(scaled(bitmap)).getJSONArray("texts")
        val text = (0 until arr.length()).joinToString("\n") { arr.getString(it) }
        // Blank text returns early, so no empty file is created.
        if (text.isBlank()) return@withContext SaveResult(text, null)
        val name = "识别_${System.currentTimeMillis()}.txt"
        val dir = Environment.DIRECTORY_DOWNLOADS + "/逍遥工具"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
            put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
        }
        val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        // saved is non-null only when both insert and openOutputStream return a value; either null
        // leaves savedPath null.
        val saved = uri?.let { u -> context.contentResolver.openOutputStream(u)?.use { it.write(text.toByteArray(Charsets.UTF_8)) } }
        // The reported path is the relative Download folder plus the file name, not an absolute
        // file path.
        SaveResult(text, if (saved != null) "$dir/$name" else null)
    }

    private fun scaled(bitmap: Bitmap): Bitmap {
        // Example: 4000x3000 gives scale 0.4 and an upload of 1600x1200. Pictures whose longest
        // side is 1600 or less come back as the same instance.
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        if (scale >= 1f) return bitmap
        // toInt truncates, so 3001x1000 becomes 1600x533.
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }

    private fun post(bitmap: Bitmap): JSONObject {
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val body = JSONObject().put("img", Base64.getEncoder().encodeToString(jpeg)).put("type", "text").toString()
        val conn = URL("${MemberManager.BASE_URL}/ocr").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.doOutput = true
            conn.connectTimeout = 20_000
            conn.readTimeout = 30_000
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // The body of an error response is not read; only the status code goes into the
            // exception.
            if (conn.responseCode != 200) throw IOException("服务器返回 ${conn.responseCode}")
            return JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
        } finally {
            // Runs after success, a non-200 status or any exception.
            conn.disconnect()
        }
    }
}
