/*
 * Stand-in for androidx.activity.compose: setContent keeps the content on the activity with
 * LocalContext, the activity as LocalLifecycleOwner, and LocalClipboardManager backed by
 * Android's clipboard, as on a phone;
 * each launcher's launch is answered by the phone stand-in.
 */
package androidx.activity.compose

import android.content.ClipData
import android.content.ClipboardManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.altebex.stubs.Phone

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val clipboard = getSystemService(ClipboardManager::class.java)!!
    val compose = object : androidx.compose.ui.platform.ClipboardManager {
        override fun setText(annotatedString: AnnotatedString) = clipboard.setPrimaryClip(ClipData.newPlainText("text", annotatedString.text))
        override fun getText() = clipboard.primaryClip?.getItemAt(0)?.text?.let { AnnotatedString(it.toString()) }
    }
    this.content = {
        CompositionLocalProvider(LocalContext provides this, LocalClipboardManager provides compose, LocalLifecycleOwner provides this) { content() }
    }
}

class ManagedActivityResultLauncher<I, O>(
    private val contract: State<ActivityResultContract<I, O>>,
    private val onResult: State<(O) -> Unit>
) {
    /**
     * The result is delivered inside launch, before it returns; on Android it arrives later, once
     * the launched activity finishes.
     */
    fun launch(input: I) = Phone.launch(contract.value, input) { onResult.value(it) }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit
): ManagedActivityResultLauncher<I, O> {
    val c = rememberUpdatedState(contract)
    val r = rememberUpdatedState(onResult)
    return remember { ManagedActivityResultLauncher(c, r) }
}
