/*
 * Throws the given exception from a real suspension. The caller suspends, and Dispatchers.Default
 * later resumes it with the exception, so the throw never happens synchronously in the caller's
 * frame.
 */
package app.retrofit

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException

suspend fun suspendAndThrow(throwable: Exception): Nothing {
    suspendCoroutineUninterceptedOrReturn<Nothing> { continuation ->
        kotlinx.coroutines.Dispatchers.Default.dispatch(continuation.context, Runnable {
            continuation.intercepted().resumeWithException(throwable)
        })
        COROUTINE_SUSPENDED
    }
}
