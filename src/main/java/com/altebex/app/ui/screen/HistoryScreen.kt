/*
 * Shows the history records kept by HistoryStore and lets the user view, copy, open, share,
 * rename, delete or clear them. HistoryScreen copies the store's list into Compose state. After
 * each change it makes through HistoryStore (remove, clear, rename), it reloads the whole list
 * instead of editing it in place. Three dialogs (clear confirmation, record detail and rename) are
 * driven by state flags, and rename is started from the detail dialog using the index saved when a
 * row was tapped. A record's content is either recognized text or, for file records, a path that
 * openFile and shareFile turn into a FileProvider URI with a MIME type chosen from the record's
 * type.
 */
package com.altebex.app.ui.screen

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.altebex.app.data.HistoryStore
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textPrimary
import com.altebex.app.ui.theme.textSecondary
import java.io.File

@Composable
fun HistoryScreen() {
    // The context is shared by every HistoryStore call, toast and intent on this screen.
    val context = LocalContext.current
    // The list is read once, when the screen enters composition, and is refreshed only by the
    // reassignments after store calls below, so store changes made elsewhere appear only after the
    // screen is recomposed from scratch.
    var records by remember { mutableStateOf(HistoryStore.getAll(context)) }
    var showClearConfirm by remember { mutableStateOf(false) }
    // A null value hides the detail dialog, and setting a record shows it.
    var viewing by remember { mutableStateOf<HistoryStore.Record?>(null) }
    // Position of the viewed record in records, used later as the store index for rename; -1 means
    // no record has been tapped.
    var viewingIndex by remember { mutableStateOf(-1) }
    var showRename by remember { mutableStateOf(false) }
    // The value -1 is never in records.indices, so the rename dialog stays hidden until a real
    // index is set.
    var renameIndex by remember { mutableStateOf(-1) }
    val clipboard = LocalClipboardManager.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFFDFDFE), Color(0xFFF0F1F5))))
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("历史记录", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = orange, modifier = Modifier.weight(1f))
            // The clear button appears only when there is at least one record to clear.
            if (records.isNotEmpty()) {
                TextButton(onClick = { showClearConfirm = true }) {
                    Icon(Icons.Default.DeleteSweep, null, tint = Color(0xFFFF7043), modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("清空", color = Color(0xFFFF7043), fontSize = 14.sp)
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        Text("记录仅保存在本机，不上传服务器", fontSize = 12.sp, color = textSecondary)
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(1.dp).background(Brush.horizontalGradient(listOf(Color.Transparent, Color(0xFFDDDEE3), Color.Transparent))))
        Spacer(Modifier.height(12.dp))

        if (records.isEmpty()) {
            EmptyHistory()
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The key joins position, file name and timestamp, so two records with the same
                // name and time still get distinct keys. Deleting passes this row's position to
                // HistoryStore.remove and then reloads the list from the store.
                itemsIndexed(records, key = { i, r -> "$i-${r.fileName}-${r.timestamp}" }) { index, item ->
                    HistoryRow(
                        item = item,
                        onClick = { viewing = item; viewingIndex = index },
                        onDelete = {
                            HistoryStore.remove(context, index)
                            records = HistoryStore.getAll(context)
                        },
                    )
                }
            }
        }
    }

    // 清空确认
    if (showClearConfirm) {
        // Confirming calls HistoryStore.clear, reloads the list, which empties the LazyColumn and
        // shows EmptyHistory, and closes the dialog.
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            title = { Text("清空全部历史？") },
            text = { Text("只删除记录条目，不会删除已生成的文件。") },
            confirmButton = {
                TextButton(onClick = { HistoryStore.clear(context); records = HistoryStore.getAll(context); showClearConfirm = false }) {
                    Text("清空", color = Color(0xFFFF7043))
                }
            },
            dismissButton = { TextButton(onClick = { showClearConfirm = false }) { Text("取消") } },
        )
    }

    // 记录详情
    viewing?.let { r ->
        AlertDialog(
            onDismissRequest = { viewing = null },
            title = { Text(r.fileName, fontSize = 17.sp, fontWeight = FontWeight.SemiBold) },
            text = {
                Column {
                    // The type and timestamp are separated by a full-width space on a single line.
                    Text("类型：${r.type}　${r.timestamp}", fontSize = 12.sp, color = textSecondary)
                    Spacer(Modifier.height(12.dp))
                    // isText decides how content is read: text records show it as the body, while
                    // other records treat it as a file path.
                    if (r.isText) {
                        // ifBlank also catches content made only of whitespace, so that case shows
                        // the placeholder too.
                        val body = r.content.ifBlank { "（无识别文本）" }
                        // The height is capped at 300dp and scrolls on its own, so long recognized
                        // text cannot push the dialog buttons out of reach.
                        Text(
                            body,
                            fontSize = 14.sp,
                            lineHeight = 22.sp,
                            color = textPrimary,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 300.dp)
                                .verticalScroll(rememberScrollState()),
                        )
                    } else {
                        Text(
                            "点击「打开」用系统应用查看，或「分享」发送到微信等。",
                            fontSize = 13.sp,
                            color = textSecondary,
                        )
                    }
                }
            },
            confirmButton = {
                Row {
                    if (r.isText) {
                        // The raw content goes to the clipboard, not the placeholder, so a blank
                        // record copies blank text.
                        TextButton(onClick = { clipboard.setText(androidx.compose.ui.text.AnnotatedString(r.content)); Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show() }) { Text("复制", fontWeight = FontWeight.Bold) }
                    }
                    // Only file records get open and share buttons, because both functions read
                    // content as a path.
                    if (!r.isText) {
                        TextButton(onClick = { openFile(context, r) }) { Text("打开") }
                        TextButton(onClick = { shareFile(context, r) }) { Text("分享") }
                    } else {
                        // ShareTextAction(context, r) runs during composition, not on tap, and the
                        // value it returns is used as the click handler.
                        TextButton(onClick = ShareTextAction(context, r)) { Text("分享") }
                    }
                    // The rename dialog opens on top of the still-open detail dialog and targets
                    // the position captured when the row was tapped.
                    TextButton(onClick = { renameIndex = viewingIndex; showRename = true }) { Text("重命名") }
                    TextButton(onClick = { viewing = null }) { Text("关闭") }
                }
            },
        )
    }

    // 重命名（只改文件名，不改扩展；禁止与同后缀文件名重复）
    if (showRename && renameIndex in records.indices) {
        // The guard above keeps renameIndex inside records.indices, so this lookup cannot go out
        // of range.
        val r = records[renameIndex]
        // Both states are remembered inside the if block, so they reset each time the dialog
        // closes and reopens, and the field always starts from the current file name.
        var name by remember { mutableStateOf(r.fileName) }
        var error by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showRename = false },
            title = { Text("重命名文件") },
            text = {
                Column {
                    Text("原名称：${r.fileName}", fontSize = 12.sp, color = textSecondary)
                    Spacer(Modifier.height(8.dp))
                    // Any edit clears the error, so a message from a rejected name disappears once
                    // the user types.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it; error = "" },
                        label = { Text("新名称") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    if (error.isNotEmpty()) {
                        Spacer(Modifier.height(6.dp))
                        Text(error, fontSize = 12.sp, color = Color(0xFFE74C3C))
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "文件会自动带上原格式后缀；相同格式不允许重名。",
                        fontSize = 11.sp, color = textSecondary
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val err = HistoryStore.rename(context, renameIndex, name)
                    if (err.isEmpty()) {
                        // HistoryStore.rename signals success with an empty string; any other
                        // returned text becomes the error under the field, and the dialog stays
                        // open.
                        records = HistoryStore.getAll(context)
                        // The detail dialog re-reads its record from the reloaded list so it shows
                        // the new name.
                        showRename = false
                        // 正在查看的记录同步新名称
                        if (viewingIndex == renameIndex) viewing = records.getOrNull(renameIndex)
                        Toast.makeText(context, "重命名成功", Toast.LENGTH_SHORT).show()
                    } else error = err
                }) { Text("确定", fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { showRename = false }) { Text("取消") } },
        )
    }
}

@Composable
fun EmptyHistory() {
    // Shown in place of the list whenever records is empty, including right after a clear.
    Column(
        modifier = Modifier.fillMaxSize().padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text("🕐", fontSize = 56.sp)
        Spacer(Modifier.height(12.dp))
        Text("还没有识别/转换记录", fontSize = 16.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(4.dp))
        Text("去使用识别或转换功能，记录会保存在这里（仅本机）", fontSize = 13.sp, color = textSecondary)
    }
}

/**
 * The icon is matched on exact type strings; any other type, including an empty one, gets the
 * magnifier.
 */
private fun iconFor(type: String) = when (type) {
    "PDF" -> "📄"; "Word" -> "📝"; "Excel" -> "📊"; "PPT" -> "🎞"; "长图" -> "🖼"; else -> "🔍"
}

@Composable
fun HistoryRow(item: HistoryStore.Record, onClick: () -> Unit, onDelete: () -> Unit) {
    // Each card shows one record. Tapping it opens the detail dialog, and the trailing button
    // deletes the record at once, with no confirmation step.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // clickable comes before padding, so the whole padded area responds to taps; the end
        // padding is small because the delete button brings its own touch area.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(start = 14.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(42.dp).background(typeColor(item.type).copy(alpha = 0.14f), RoundedCornerShape(12.dp)).border(1.dp, typeColor(item.type).copy(alpha = 0.35f), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) { Text(iconFor(item.type), fontSize = 22.sp) }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(item.fileName, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                // The timestamp line and its spacer are left out when the timestamp is blank.
                if (item.timestamp.isNotBlank()) { Spacer(Modifier.height(2.dp)); Text(item.timestamp, fontSize = 12.sp, color = textSecondary) }
            }
            Text(item.type, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = typeColor(item.type),
                modifier = Modifier.padding(end = 4.dp).background(typeColor(item.type).copy(alpha = 0.12f), RoundedCornerShape(20.dp)).padding(horizontal = 10.dp, vertical = 4.dp))
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "删除", tint = Color(0xFFFF7043), modifier = Modifier.size(20.dp))
            }
        }
    }
}

/**
 * The type strings match those in iconFor; any type not listed falls back to the theme orange.
 */
private fun typeColor(type: String) = when (type) {
    "PDF" -> Color(0xFFE74C3C); "Word" -> Color(0xFFE17055); "Excel" -> Color(0xFF6C5CE7); "PPT" -> Color(0xFFE67E22); "长图" -> Color(0xFF00B894); else -> orange
}

internal fun openFile(ctx: Context, r: HistoryStore.Record) {
    val path = r.content
    // A blank path or a missing file shows a toast and returns before FileProvider or any intent
    // is used.
    if (path.isBlank() || !File(path).exists()) {
        Toast.makeText(ctx, "文件不存在或已被删除", Toast.LENGTH_SHORT).show()
        return
    }
    try {
        val file = File(path)
        // The authority is the package name plus ".fileprovider". If no provider with that
        // authority exposes the file's directory, getUriForFile throws, and the catch below
        // reports the error.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        // Types not listed, PDF among them, fall through to application/pdf; for example, "长图"
        // maps to image/jpeg.
        val mime = when (r.type) {
            "Word" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "Excel" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "PPT" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "长图" -> "image/jpeg"
            else -> "application/pdf"
        }
        // The read grant lets the receiving app open the content URI without any storage
        // permission of its own.
        val intent = Intent(Intent.ACTION_VIEW).apply { setDataAndType(uri, mime); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        // If no installed app handles this MIME type, startActivity throws; the toast then shows
        // the exception message.
        ctx.startActivity(intent)
    } catch (e: Exception) {
        Toast.makeText(ctx, "无法打开文件：${e.message}", Toast.LENGTH_SHORT).show()
    }
}

internal fun shareFile(ctx: Context, r: HistoryStore.Record) {
    val path = r.content
    if (path.isBlank() || !File(path).exists()) {
        Toast.makeText(ctx, "文件不存在或已被删除", Toast.LENGTH_SHORT).show()
        return
    }
    try {
        val file = File(path)
        // Uses the same authority as openFile, so both functions depend on the same provider
        // setup.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        // This table repeats the one in openFile, so a new type must be added to both or opening
        // and sharing will report different types.
        val mime = when (r.type) {
            "Word" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "Excel" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "PPT" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "长图" -> "image/jpeg"
            else -> "application/pdf"
        }
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            // The URI is also placed in ClipData because the read-grant flag covers the intent's
            // data and ClipData; this carries the permission through the chooser.
            clipData = ClipData.newRawUri("file", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser lets the user pick a target each time, and an exception from starting it is
        // reported by the toast below.
        ctx.startActivity(Intent.createChooser(intent, "分享文件"))
    } catch (e: Exception) {
        Toast.makeText(ctx, "无法分享文件：${e.message}", Toast.LENGTH_SHORT).show()
    }
}
