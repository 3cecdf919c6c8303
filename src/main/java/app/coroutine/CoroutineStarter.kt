@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
package app.coroutine

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException

/** Starts new coroutine and executes  given [block] of code. */
object CoroutineStarter {

    @OptIn(InternalCoroutinesApi::class)
    public fun <R> startCoroutine(
        block: suspend R.() -> Unit,
        receiver: R,
        completion: Continuation<Unit>,
        onCancellation: ((Throwable) -> Unit)?,
        mask: Int
    ) {
        try {
            // The coroutine is created without interception so that the dispatcher is applied
            // exactly once, by intercepted() below.
            val coroutine: Continuation<Unit> = block.createCoroutineUnintercepted(
                receiver,
                completion
            )
            coroutine.intercepted().resumeCancellableWith(
                Result.success(Unit),
                onCancellation
            )
        } catch (e: Throwable) {
            // A failure while creating or first resuming is delivered to completion and also
            // rethrown to the caller.
            completion.resumeWithException(e)
            throw e
        }
    }

    // Runs the block directly in the caller's frame; unless it suspends, the
    // coroutine is completed with its result and the final state is returned.
    @Suppress("UNCHECKED_CAST")
    public fun <T, R> startUndispatchedOrReturn(
        coroutine: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        // The suspend lambda is called as a plain function with the continuation as its last
        // argument. It returns either COROUTINE_SUSPENDED or the value. A throw is kept as an
        // CompletedExceptionally value, so it also passes through coroutine.makeCompletingOnce.
        val result = try {
            (block as (R, Continuation<T>) -> Any?).invoke(receiver, coroutine)
        } catch (e: Throwable) {
            kotlinx.coroutines.CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = coroutine.makeCompletingOnce(result)
        // When makeCompletingOnce yields COMPLETING_WAITING_CHILDREN, suspension is reported. A
        // CompletedExceptionally state has its cause thrown, and any other state goes through
        // unboxState.
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (state is kotlinx.coroutines.CompletedExceptionally) throw state.cause
        return state.unboxState()
    }
}
