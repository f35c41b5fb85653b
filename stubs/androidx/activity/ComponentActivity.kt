/*
 * Stand-in for androidx.activity.ComponentActivity, which no registry serves for this host: an
 * Activity that keeps the Compose content given to setContent, for the phone stand-in or a test
 * to show, and is the LifecycleOwner of that content, following the activity's own lifecycle.
 */
package androidx.activity

import android.app.Activity
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class ComponentActivity : Activity(), LifecycleOwner {
    /** The content from setContent, with LocalContext provided */
    var content: (@Composable () -> Unit)? = null

    private val registry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = registry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.currentState = Lifecycle.State.CREATED
    }

    override fun onResume() {
        super.onResume()
        registry.currentState = Lifecycle.State.RESUMED
    }

    override fun onDestroy() {
        registry.currentState = Lifecycle.State.DESTROYED
        super.onDestroy()
    }
}
