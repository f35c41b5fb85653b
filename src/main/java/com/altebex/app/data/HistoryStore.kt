/*
 * Keeps up to 100 history records as one JSON array string in a private SharedPreferences file,
 * with the newest entry at index 0. Each method reads the whole array, changes it, and writes it
 * back with apply. Indices given to remove and rename are positions in that stored array, the same
 * order getAll returns. Every method catches its own exceptions: the writers then do nothing,
 * getAll returns an empty list and rename returns an error message.
 */
package com.altebex.app.data

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object HistoryStore {

    /**
     * These labels are stored in each record's "type" field; getAll falls back to TYPE_OCR when
     * that field is missing, and isText keys off it.
     */
    const val TYPE_PDF   = "PDF"
    const val TYPE_PPT   = "PPT"
    const val TYPE_EXCEL = "Excel"
    const val TYPE_WORD  = "Word"
    const val TYPE_IMG   = "长图"
    const val TYPE_OCR   = "识别"

    private const val PREFS   = "scan_history"
    private const val KEY     = "records"
    private const val MAX_RECORDS = 100   // 上限 100 条

    /**
     * Built from the stored keys "type", "name", "time" and "content"; rename treats content as a
     * file path when it names an existing file.
     */
    data class Record(
        val type: String,
        val fileName: String,
        val timestamp: String,
        val content: String
    ) { val isText get() = type == TYPE_OCR }

    fun add(context: Context, type: String, fileName: String, content: String = "") {
        try {
            val sp  = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val raw = sp.getString(KEY, null) ?: "[]"
            val arr = JSONArray(raw)
            // 去重：同类型同名只更新内容
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                if (obj.optString("type") == type && obj.optString("name") == fileName) {
                    // A matching type and name never adds an entry or moves it to the front;
                    // content is replaced only when the new value is non-blank and different, so
                    // blank content keeps the old value.
                    if (content.isNotBlank() && obj.optString("content") != content) {
                        obj.put("content", content)
                        sp.edit().putString(KEY, arr.toString()).apply()
                    }
                    return
                }
            }
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
            // put at index length() appends, so the array grows by one as it shifts; for example
            // [A,B] becomes [A,B,B], then [A,A,B], and the next line overwrites slot 0.
            for (i in arr.length() downTo 1) arr.put(i, arr.get(i - 1))  // 整体后移，新记录放最前
            arr.put(0, JSONObject().put("type", type).put("name", fileName)
                .put("time", time).put("content", content))
            // 超出上限时删除末尾最旧的记录
            while (arr.length() > MAX_RECORDS) arr.remove(arr.length() - 1)
            sp.edit().putString(KEY, arr.toString()).apply()
        } catch (_: Exception) {}
    }

    fun getAll(context: Context): List<Record> {
        return try {
            val sp  = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // A missing key means nothing was ever saved, so the JSON is not parsed at all.
            val raw = sp.getString(KEY, null) ?: return emptyList()
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i ->
                val obj = arr.optJSONObject(i) ?: return@mapNotNull null
                // Missing fields fall back to defaults, so a partly written entry still shows up.
                Record(obj.optString("type", TYPE_OCR), obj.optString("name", "未命名"),
                    obj.optString("time", ""), obj.optString("content", ""))
            }
        } catch (_: Exception) { emptyList() }
    }

    fun clear(context: Context) {
        try { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply() }
        catch (_: Exception) {}
    }

    fun remove(context: Context, index: Int) {
        try {
            val sp  = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val arr = JSONArray(sp.getString(KEY, null) ?: "[]")
            // An out-of-range index is ignored silently, with no write.
            if (index in 0 until arr.length()) { arr.remove(index); sp.edit().putString(KEY, arr.toString()).apply() }
        } catch (_: Exception) {}
    }

    /**
     * 重命名记录（文件存在时同时重命名文件，保留原扩展名）。
     * 返回空串表示成功，否则为错误信息。
     */
    fun rename(context: Context, index: Int, newName: String): String {
        return try {
            val sp  = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val arr = JSONArray(sp.getString(KEY, null) ?: "[]")
            if (index !in 0 until arr.length()) return "记录不存在"
            val obj      = arr.getJSONObject(index)
            val oldPath  = obj.optString("content", "")
            // 文件不存在时只改记录名，跳过文件系统操作
            val fileExists = oldPath.isNotBlank() && File(oldPath).exists()
            // The extension is taken only from an existing file, so a record-only rename keeps
            // exactly the trimmed name the user typed.
            val ext      = if (fileExists) File(oldPath).extension else ""

            val fullName = newName.trim().let { nn ->
                if (nn.isEmpty()) return "名称不能为空"
                // With ext "pdf", both "Report.PDF" and "Report" become "Report.pdf"; with no ext,
                // the trimmed input is used as is.
                val base = if (ext.isNotBlank() && nn.endsWith(".$ext", ignoreCase = true))
                    nn.dropLast(ext.length + 1) else nn
                if (ext.isNotBlank()) "$base.$ext" else base
            }

            // 不区分大小写检查是否已有同类型的其他同名记录
            val allRecords = getAll(context)
            // The record being renamed is skipped by index, so changing only its letter case is
            // not seen as a clash.
            val dup = allRecords.withIndex().any { (i, r) ->
                i != index && r.type == obj.optString("type") && r.fileName.equals(fullName, ignoreCase = true) }
            if (dup) return "已存在同名文件：$fullName\n（相同格式不允许重名，请换一个名称）"

            // 先改物理文件，成功后再更新记录
            if (fileExists) {
                val oldFile = File(oldPath)
                val newFile = File(oldFile.parentFile, fullName)
                // This catches a file already on disk under the new name, even one with no history
                // record.
                if (newFile.exists()) return "已存在同名文件：$fullName"
                if (!oldFile.renameTo(newFile)) return "重命名失败，请重试"
                // Storing the new absolute path keeps later renames pointing at the moved file.
                obj.put("content", newFile.absolutePath)
            }
            obj.put("name", fullName)
            sp.edit().putString(KEY, arr.toString()).apply()
            ""   // 空串表示成功
        } catch (e: Exception) { "重命名失败：${e.message}" }
    }
}
