/*
 * Stand-in for androidx.activity.compose: setContent keeps the content on the activity with
 * LocalContext provided; each launcher's launch is answered by the phone stand-in.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.altebex.stubs.Phone

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    this.content = { CompositionLocalProvider(LocalContext provides this) { content() } }
}

class ManagedActivityResultLauncher<I, O>(
    private val contract: State<ActivityResultContract<I, O>>,
    private val onResult: State<(O) -> Unit>
) {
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
