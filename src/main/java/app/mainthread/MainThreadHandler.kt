/*
 * Builds Handlers for a Looper, optionally asynchronous, and reaches the async variants through
 * reflection: the static createAsync factory on API 28 and later, and the hidden three-argument
 * constructor before that.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadHandler {

    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (!async) {
            Handler(looper)
        } else {
            // Messages from an async Handler are not held back by synchronization barriers posted
            // to the looper.
            if (Build.VERSION.SDK_INT >= 28) Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
            else try {
                // The arguments are the looper, no callback, and true for the async flag.
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to a plain Handler.
                Handler(looper)
            }
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        runCatching {
            kotlinx.coroutines.android.HandlerContext(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()
    }
}
