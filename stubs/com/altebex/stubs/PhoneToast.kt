/*
 * Phone stand-in's toasts: a Robolectric shadow of android.widget.Toast that prints each toast on
 * the console. The app shows toasts from coroutines that this host may resume off any looper
 * thread (a phone resumes them on its main thread), so a toast made there uses the main looper.
 * Registered in robolectric.properties.
 */
package com.altebex.stubs

import android.content.Context
import android.os.Looper
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(Toast::class)
class PhoneToast : ShadowToast() {
    @RealObject private lateinit var realToast: Toast

    @Implementation
    fun __constructor__(context: Context, looper: Looper?) {
        Shadow.invokeConstructor(Toast::class.java, realToast, ClassParameter.from(Context::class.java, context),
            ClassParameter.from(Looper::class.java, looper ?: Looper.myLooper() ?: Looper.getMainLooper()))
    }

    @Implementation
    override fun show() {
        super.show()
        println("[phone] toast: " + getTextOfLatestToast())
    }
}
