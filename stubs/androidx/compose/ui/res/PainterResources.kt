/* Stand-in for Android's androidx.compose.ui.res.painterResource(Int): the drawable decoded through the Context's resources. */
package androidx.compose.ui.res

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext

@Composable
fun painterResource(id: Int): Painter {
    val resources = LocalContext.current.resources
    // Only bitmap resources are decoded here; Android's painterResource also loads vector
    // drawables.
    return remember(id) { BitmapPainter(BitmapFactory.decodeResource(resources, id).asImageBitmap()) }
}
