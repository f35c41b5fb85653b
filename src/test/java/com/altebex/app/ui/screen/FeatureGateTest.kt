/*
 * Checks takePhotoGate and FeatureGateDialogs together on a bare screen: one button runs the gate,
 * the camera result shows as a size label, and the dialogs follow the two flags the gate sets. One
 * test is logged out; the other spends the whole trial on photos and then meets the exhausted
 * message.
 */
package com.altebex.app.ui.screen

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.altebex.app.data.MemberManager
import com.altebex.app.hostContent
import com.altebex.app.png
import com.altebex.app.registerFreshAccount
import com.altebex.app.startTestServer
import com.altebex.app.textBitmap
import com.altebex.stubs.Phone
import kotlinx.coroutines.launch
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeatureGateTest {
    @get:Rule val rule = createComposeRule()

    /** A camera button as the multi-image screens wire it: takePhotoGate, then FeatureGateDialogs */
    private fun openCameraButton() = rule.hostContent {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        val showLogin = remember { mutableStateOf(false) }
        val showQr = remember { mutableStateOf(false) }
        val photo = remember { mutableStateOf<Bitmap?>(null) }
        // Keeps the camera bitmap so its size appears as text the test can wait for.
        val take = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { photo.value = it }
        val perm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
        // The gate runs in the composition's coroutine scope and gets both launchers, so it can
        // take the photo or raise showLogin or showQr instead.
        Button(onClick = { scope.launch { takePhotoGate(context, take, perm, showLogin, showQr) } }) { Text("拍照") }
        photo.value?.let { Text("照片 ${it.width}x${it.height}") }
        // Only the login and QR dismiss callbacks reset a flag; the second flag stays false and
        // the other two callbacks do nothing.
        FeatureGateDialogs(showLogin.value, false, showQr.value, { showLogin.value = false }, {}, {}, { showQr.value = false })
    }

    private fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun loggedOutShowsTheLoginDialog() {
        startTestServer()
        MemberManager.init(RuntimeEnvironment.getApplication())
        MemberManager.clearMember()
        openCameraButton()
        rule.onNodeWithText("拍照").performClick()
        waitFor("登录账号")
    }

    @Test fun trialUseRunsTheToolThenExhaustedShowsTheQrDialog() {
        registerFreshAccount()
        // Grants CAMERA to the app before any tap, so the photo path runs with the permission
        // held.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.CAMERA)
        // textBitmap with one line is 900 wide and 1 × 48 × 2 + 40 = 136 high, which is the
        // 900x136 waited for below.
        val shot = java.io.File.createTempFile("shot", ".png").apply { writeBytes(textBitmap("photo").png()) }
        openCameraButton()
        repeat(MemberManager.TRIAL_LIMIT) {
            // A file is queued for each tap, and each shot that comes back uses one trial.
            Phone.answers.add(listOf(shot))
            rule.onNodeWithText("拍照").performClick()
            waitFor("照片 900x136")
        }
        rule.onNodeWithText("拍照").performClick()
        waitFor("试用次数已用完，请联系作者解除限制！")
    }
}
