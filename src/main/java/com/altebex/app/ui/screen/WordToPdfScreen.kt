package com.altebex.app.ui.screen

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import com.altebex.app.data.MemberManager
import com.altebex.app.ui.theme.orange
import com.altebex.app.ui.theme.textSecondary
import java.io.File
import kotlinx.coroutines.launch

/**
 * Word 转 PDF 页面：选择本地 Word 文档后交由云端转换。
 */
@Composable
fun WordToPdfScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var selectedName by remember { mutableStateOf("") }
    var selectedUri  by remember { mutableStateOf<Uri?>(null) }
    val convertingState = remember { mutableStateOf(false) }
    val resultFileState = remember { mutableStateOf<File?>(null) }
    val messageState = remember { mutableStateOf("") }
    var converting   by convertingState
    var resultFile   by resultFileState
    var message      by messageState

    var showLogin    by remember { mutableStateOf(false) }
    var showRegister by remember { mutableStateOf(false) }
    var showQr       by remember { mutableStateOf(false) }

    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        selectedUri = uri
        selectedName = uri.lastPathSegment?.substringAfterLast('/') ?: "Word文件"
        resultFile = null
        message = ""
    }

    val doConvert: () -> Unit = {
        val uri = selectedUri
        if (uri == null) {
            message = "请先选择 Word 文件"
        } else {
            converting = true
            message = ""
            scope.launch { convertWordToPdf(context, uri, convertingState, messageState, resultFileState) }
        }
    }

    val onSearch: () -> Unit = {
        scope.launch {
            when (MemberManager.gateFeature()) {
                GateResult.NEED_LOGIN -> showLogin = true
                GateResult.EXHAUSTED -> showQr = true
                else -> launcher.launch(arrayOf("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/msword"))
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Word 转 PDF") },
                navigationIcon = { BackIcon(navController) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = orange, titleContentColor = Color.White)
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).background(Color.White).padding(16.dp)) {
            Text("选择手机里的 Word 文档，转成 PDF", color = textSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))

            Button(
                onClick = onSearch,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE17055))
            ) { Text("🔎 选择本机 Word 文件", fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }

            Spacer(Modifier.height(12.dp))

            if (selectedName.isNotEmpty()) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFF8F9FA))
                ) {
                    SelectedFileName(selectedName)
                }
                Spacer(Modifier.height(12.dp))

                Button(
                    onClick = doConvert,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = selectedUri != null && !converting,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE17055))
                ) { ConvertButtonContent(converting) }

                Spacer(Modifier.height(12.dp))
            }

            if (converting) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = Color(0xFFE17055))
                        Spacer(Modifier.height(12.dp))
                        Text("云端转换中…", color = textSecondary)
                    }
                }
            } else if (message.isNotEmpty()) {
                Text(
                    text = message,
                    modifier = Modifier.fillMaxWidth(),
                    color = if (resultFile != null) Color(0xFFE17055) else Color(0xFFE74C3C),
                    textAlign = TextAlign.Center
                )
                if (resultFile != null) {
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        OutlinedButton(onClick = { openResult(context, resultFile) }, modifier = Modifier.weight(1f), content = PdfToWordScreenOpenLabel)
                        Button(
                            onClick = { shareResult(context, resultFile) },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE17055)),
                            content = PdfToWordScreenShareLabel
                        )
                    }
                }
            } else {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("点击「选择本机 Word 文件」选择要转换的文档", color = textSecondary, textAlign = TextAlign.Center)
                }
            }
        }
    }

    // After a successful login the pick is run again, so the user goes on to the picker.
    FeatureGateDialogs(showLogin, showRegister, showQr,
        onLoginDismiss = { showLogin = false },
        onLoginMode = { showRegister = it },
        onLoginSuccess = { showLogin = false; onSearch() },
        onQrDismiss = { showQr = false })
}
