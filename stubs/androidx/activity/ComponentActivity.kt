/*
 * Stand-in for androidx.activity.ComponentActivity, which no registry serves for this host: an
 * Activity that keeps the Compose content given to setContent, for the phone stand-in or a test
 * to show.
 */
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    /** The content from setContent, with LocalContext provided */
    var content: (@Composable () -> Unit)? = null
}
