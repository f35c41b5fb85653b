/*
 * Sends an image to the server's OCR endpoint and returns the recognized text lines. recognize
 * runs on the IO dispatcher. It Base64-encodes the bytes into a JSON body, posts it, and reads the
 * "texts" array from the reply. A non-200 status gives an empty list, while network or JSON errors
 * reach the caller as exceptions.
 */
package com.altebex.app.data

import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * OCR 服务客户端
 * POST $BASE_URL/ocr
 *   body: { "img": "<base64>", "type": "<type>" }
 *   response: { "texts": ["line1", "line2", ...] }
 */
object OcrApi {

    /**
     * As a getter, this reads MemberManager.BASE_URL again on every request.
     */
    private val BASE_URL get() = MemberManager.BASE_URL

    suspend fun recognize(imageBytes: ByteArray, type: String = "text"): List<String> =
        withContext(Dispatchers.IO) {
            val b64  = Base64.getEncoder().encodeToString(imageBytes)
            val body = JSONObject().put("img", b64).put("type", type).toString()

            val conn = URL("$BASE_URL/ocr").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.doOutput = true
                conn.connectTimeout = 20_000
                conn.readTimeout    = 30_000
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

                // The error body is not read, and the finally block still disconnects.
                if (conn.responseCode != 200) return@withContext emptyList()

                val resp  = conn.inputStream.bufferedReader().use { it.readText() }
                val arr   = JSONObject(resp).getJSONArray("texts")
                return@withContext (0 until arr.length()).map { arr.getString(it) }
            } finally {
                conn.disconnect()
            }
        }
}
