package com.altebex.app.util

import android.content.Context
import android.os.Build
import com.altebex.app.BuildConfig
import com.altebex.app.data.MemberManager
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * 崩溃日志：未捕获异常与 write 记录的错误写入 filesDir/crash，下次启动时 upload 上传，
 * 服务端返回 2xx 后才删除，失败则留待下次。
 */
object CrashLogger {

    private fun dir(context: Context) = File(context.filesDir, "crash")

    /** 记录未捕获异常后交给原处理器（进程照常退出） */
    fun install(context: Context) {
        val app = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            write(app, e, thread)
            previous?.uncaughtException(thread, e)
        }
    }

    /** 写一条日志（不抛异常） */
    fun write(context: Context, t: Throwable, thread: Thread = Thread.currentThread()) {
        try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            val stack = StringWriter().also { t.printStackTrace(PrintWriter(it)) }
            val dir = dir(context).apply { mkdirs() }
            File.createTempFile("crash_", ".txt", dir).writeText(
                "time: $time\nthread: ${thread.name}\nversion: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})\n" +
                    "device: ${Build.MODEL}, SDK ${Build.VERSION.SDK_INT}\n\n$stack"
            )
        } catch (_: Throwable) {}
    }

    /** 上传已保存的日志，成功（2xx）后删除 */
    fun upload(context: Context) {
        val files = dir(context).listFiles()?.sortedBy { it.name }.orEmpty()
        if (files.isEmpty()) return
        val deviceId = context.getSharedPreferences("member_prefs", Context.MODE_PRIVATE).getString("device_id", "")
        val json = JSONObject().put("device_id", deviceId).put("version", BuildConfig.VERSION_NAME)
            .put("logs", JSONArray(files.map { it.readText() })).toString()
        val conn = URL("${MemberManager.BASE_URL}/api/crash").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.doOutput = true
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
            if (conn.responseCode in 200..299) files.forEach { it.delete() }
        } finally {
            conn.disconnect()
        }
    }
}
