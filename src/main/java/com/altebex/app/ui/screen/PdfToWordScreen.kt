/*
 * Lets the user pick a PDF on the device and hands it to a cloud conversion, then shows progress,
 * the outcome message and buttons to open or share the resulting file. Tapping search first runs
 * the membership gate in a coroutine: it may show the login or QR dialog, and otherwise opens the
 * system picker limited to PDFs. A successful pick stores the URI and display name and clears any
 * earlier result. The converting, message and result-file states are handed to convertToWord,
 * which drives the result area below through them.
 */
package com.altebex.app.ui.screen

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.altebex.app.data.GateResult
import com.altebex.app.data.HistoryStore
import com.altebex.app.data.MemberManager
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textSecondary
import java.io.File
import kotlinx.coroutines.launch

/**
 * PDF 转 Word 页面：选择本地 PDF 后交由云端转换。
 */
@Composable
fun PdfToWordScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // An empty name hides the file card and the convert button. Only the picker callback sets it,
    // so it stays empty until a file is chosen.
    var selectedName by remember { mutableStateOf("") }
    var selectedUri  by remember { mutableStateOf<Uri?>(null) }
    // These three are kept as MutableState holders so the same objects can be passed to
    // convertToWord. The delegated vars below read and write the same values.
    val convertingState = remember { mutableStateOf(false) }
    val resultFileState = remember { mutableStateOf<File?>(null) }
    val messageState = remember { mutableStateOf("") }
    var converting   by convertingState
    var resultFile   by resultFileState
    var message      by messageState

    var showLogin    by remember { mutableStateOf(false) }
    var showRegister by remember { mutableStateOf(false) }
    var showQr       by remember { mutableStateOf(false) }

    // A null URI means the picker was cancelled, so the earlier selection and result stay as they
    // are. A new pick clears the old result and message so their buttons and text disappear.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        selectedUri = uri
        // The last path segment of a document URI can still contain slashes, so only the part
        // after the final '/' is kept. For example, "primary:Download/a.pdf" becomes "a.pdf". The
        // fixed label is used when there is no segment.
        selectedName = uri.lastPathSegment?.substringAfterLast('/') ?: "PDF文件"
        resultFile = null
        message = ""
    }

    /** 触发真正的转换请求 */
    val doConvert: () -> Unit = {
        val uri = selectedUri
        if (uri == null) {
            message = "请先搜索并选择 PDF 文件"
        } else {
            // Converting is set before the coroutine starts, so the next recomposition disables
            // the convert button and shows the spinner. The message is cleared so an old error
            // does not linger.
            converting = true
            message = ""
            // The conversion writes back only through these states, which it updates from the
            // coroutine.
            scope.launch { convertToWord(context, uri, convertingState, messageState, resultFileState) }
        }
    }

    // Runs in a coroutine because searchLocalPdf is suspend. It only opens the picker when the
    // gate lets the user through, and it shows the login or QR dialog otherwise.
    val onSearch: () -> Unit = {
        scope.launch {
            searchLocalPdf(launcher, { showLogin = true }, { showQr = true })
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = PdfToWordScreenTitle,
                navigationIcon = { BackIcon(navController) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = orange, titleContentColor = Color.White
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color.White)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "选择手机里的 PDF 文件，转成可编辑的 Word",
                color = textSecondary, fontSize = 13.sp
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "（扫描件无文字层，无法直接转文字）",
                color = textSecondary.copy(0.7f), fontSize = 11.sp
            )
            Spacer(Modifier.height(12.dp))

            Button(
                onClick = onSearch,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2F6BC0)),
                content = PdfToWordScreenSearchLabel
            )

            Spacer(Modifier.height(12.dp))

            // The file card and convert button appear only after a file has been picked.
            if (selectedName.isNotEmpty()) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFF8F9FA))
                ) {
                    SelectedFileName(selectedName)
                }
                Spacer(Modifier.height(12.dp))

                // The button is enabled only when a URI is held and no conversion is running, so a
                // second request cannot start while one is in progress.
                Button(
                    onClick = doConvert,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = selectedUri != null && !converting,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2F6BC0))
                ) { ConvertButtonContent(converting) }

                Spacer(Modifier.height(12.dp))
            }

            // ── 结果区 ──
            if (converting) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = Color(0xFF2F6BC0))
                        Spacer(Modifier.height(12.dp))
                        Text("云端转换中…", color = textSecondary)
                    }
                }
            } else if (message.isNotEmpty() && !converting) {
                Text(
                    text = message,
                    modifier = Modifier.fillMaxWidth(),
                    color = if (resultFile != null) Color(0xFF2F6BC0) else Color(0xFFE74C3C),
                    textAlign = TextAlign.Center
                )
                // Open and share appear only when the conversion produced a file. They split the
                // row equally through weight(1f).
                if (resultFile != null) {
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        OutlinedButton(
                            onClick = { openResult(context, resultFile) },
                            modifier = Modifier.weight(1f),
                            content = PdfToWordScreenOpenLabel
                        )
                        Button(
                            onClick = { shareResult(context, resultFile) },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2F6BC0)),
                            content = PdfToWordScreenShareLabel
                        )
                    }
                }
            } else {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text("点击「搜索本机 PDF 文件」选择要转换的文件", color = textSecondary,
                        textAlign = TextAlign.Center)
                }
            }
        }
    }

    // A successful login closes the dialog and runs onSearch again, so the gate is checked a
    // second time before the picker opens. onLoginMode switches the login dialog into register
    // mode.
    FeatureGateDialogs(showLogin, showRegister, showQr,
        onLoginDismiss = { showLogin = false },
        onLoginMode = { showRegister = it },
        onLoginSuccess = { showLogin = false; onSearch() },
        onQrDismiss = { showQr = false })
}

/** 标题 */
internal val PdfToWordScreenTitle: @Composable () -> Unit = { Text("PDF 转 Word") }

/** 顶栏返回 */
@Composable
internal fun BackIcon(navController: NavHostController) {
    // Pops this screen off the navigation back stack.
    TextButton(onClick = { navController.popBackStack() }, content = PdfToWordScreenBackLabel)
}

/** 已选文件名 */
@Composable
internal fun SelectedFileName(name: String) {
    // The name is capped at two lines so a long file name cannot push the buttons down.
    Text("📄 $name", modifier = Modifier.padding(14.dp), fontSize = 14.sp, maxLines = 2)
}

/** 转换按钮文字 */
@Composable
internal fun RowScope.ConvertButtonContent(converting: Boolean) {
    // The label follows the converting flag, so it reads as in progress while the request runs.
    Text(if (converting) "转换中…" else "确定转换", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}

/** 功能门禁后打开文档选择器（只选 PDF） */
internal suspend fun searchLocalPdf(
    launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    onNeedLogin: () -> Unit,
    onExhausted: () -> Unit
) {
    // NEED_LOGIN calls onNeedLogin and EXHAUSTED calls onExhausted. Every other gate result opens
    // the document picker with the single MIME type "application/pdf".
    when (MemberManager.gateFeature()) {
        GateResult.NEED_LOGIN -> onNeedLogin()
        GateResult.EXHAUSTED -> onExhausted()
        else -> launcher.launch(arrayOf("application/pdf"))
    }
}

/** 打开 / 分享转换结果：按扩展名取类型，与历史记录的打开、分享相同 */
private fun resultRecord(file: File) = HistoryStore.Record(
    when (file.extension) { "docx" -> HistoryStore.TYPE_WORD; "xlsx" -> HistoryStore.TYPE_EXCEL; "jpg" -> HistoryStore.TYPE_IMG; else -> HistoryStore.TYPE_PDF },
    file.name, "", file.absolutePath
)

/**
 * A null file does nothing. Otherwise the file is wrapped in a history record whose type comes
 * from its extension: "docx", "xlsx" and "jpg" map to Word, Excel and image, and anything else
 * counts as PDF. For example, "out.docx" becomes TYPE_WORD with the name "out.docx", an empty
 * third field and the absolute path.
 */
internal fun openResult(context: Context, file: File?) { file?.let { openFile(context, resultRecord(it)) } }

/**
 * Builds the same extension-based record as openResult and shares it instead of opening it. A null
 * file is ignored.
 */
internal fun shareResult(context: Context, file: File?) { file?.let { shareFile(context, resultRecord(it)) } }
