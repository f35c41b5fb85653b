/* Stand-in for androidx.core.content.ContextCompat: the permission check, handed to the Context. */
package androidx.core.content

import android.content.Context

object ContextCompat {
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
