/*
 * Starts the app's main screen: it installs crash logging, starts background uploads of stored
 * crash logs and of the member's own profile, then shows the scan navigation on a full-screen dark
 * surface.
 */
package com.altebex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.altebex.app.data.MemberManager
import com.altebex.app.ui.navigation.ScanApp
import com.altebex.app.ui.theme.darkGray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 크래시 로거 설치 후 저장된 로그를 백그라운드로 전송 (실패는 무시)
        com.altebex.app.util.CrashLogger.install(applicationContext)
        // This scope is created here and not tied to the activity, so the upload is not cancelled
        // when the activity is destroyed.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                com.altebex.app.util.CrashLogger.upload(applicationContext)
            }
        }

        // 회원 정보 초기화 후 서버에서 내 정보 조회
        MemberManager.init(applicationContext)
        MemberManager.restoreIfActive()
        // init and restoreIfActive finish on the main thread before this launch, so fetchMe always
        // starts after them.
        CoroutineScope(Dispatchers.IO).launch {
            MemberManager.fetchMe()
        }

        // The UI is composed without waiting for either background job.
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = darkGray) {
                    ScanApp()
                }
            }
        }
    }
}
