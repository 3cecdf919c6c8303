@file:JvmName("c_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package kotlinx.coroutines

import kotlinx.coroutines.JobImpl
import kotlinx.coroutines.UndispatchedCoroutine
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn

/**
 * A JobImpl(null) element is added only when the context has no Job entry. An existing entry is
 * kept unchanged.
 */
fun a(context: kotlin.coroutines.CoroutineContext): CoroutineScope =
    kotlinx.coroutines.internal.ContextScope(if (context.get(Job) == null) context.plus(JobImpl(null)) else context)

/**
 * Both parent and mask are ignored. Every call returns a new B_2(null).
 */
fun b(parent: Job?, mask: Int): CompletableJob = B_2(null)

fun c(context: kotlin.coroutines.CoroutineContext, cause: CancellationException?) {
    context.get(Job)?.cancel(cause)
}

/**
 * Only the context is used. cause, mask and unused are ignored, and c always receives null.
 */
fun d(context: kotlin.coroutines.CoroutineContext, cause: CancellationException?, mask: Int, unused: Any?) {
    c(context, null)
}

/**
 * Only the job's children receive cancel(null). The job itself is untouched, and a context without
 * the entry does nothing.
 */
fun e(context: kotlin.coroutines.CoroutineContext, cause: CancellationException?, mask: Int, unused: Any?) {
    val job = context.get(Job)
    if (job != null) {
        for (child in job.children) {
            child.cancel(null)
        }
    }
}

suspend fun f(timeMillis: Long) {
    // A zero or negative duration returns at once without suspending.
    if (timeMillis <= 0L) return
    suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
        val cont = CancellableContinuationImpl<Unit>(uCont.intercepted(), 1)
        cont.initCancellability()
        // Long.MAX_VALUE never schedules a resume
        if (timeMillis < Long.MAX_VALUE) {
            val element = cont.context.get(kotlin.coroutines.ContinuationInterceptor)
            // Falls back to DefaultDelay when the context element is not a Delay.
            val delay = if (element is Delay) element else null
            (delay ?: DefaultDelay).scheduleResumeAfterDelay(timeMillis, cont)
        }
        // The lambda returns getResult()'s value, so that value decides whether the call suspends.
        cont.getResult()
    }
}

fun j(context: kotlin.coroutines.CoroutineContext, exception: Throwable) {
    var error = exception
    try {
        val handler = context.get(CoroutineExceptionHandler)
        if (handler != null) {
            handler.handleException(context, error)
            return
        }
    } catch (handlerError: Throwable) {
        // A handler that rethrows the same throwable is passed on unwrapped. Any other handler
        // failure is wrapped, with the original attached via addSuppressed.
        if (error !== handlerError) {
            val wrapped = RuntimeException("Exception while trying to handle coroutine exception", handlerError)
            wrapped.addSuppressed(error)
            error = wrapped
        }
        kotlinx.coroutines.internal.handleUncaughtCoroutineException(context, error)
        return
    }
    // With no handler present, the error also ends in handleUncaughtCoroutineException.
    kotlinx.coroutines.internal.handleUncaughtCoroutineException(context, error)
}

fun l(scope: CoroutineScope, context: kotlin.coroutines.CoroutineContext?, start: Int, block: suspend CoroutineScope.() -> Unit, mask: Int, unused: Any?): Job {
    // Mask bit 1 substitutes EmptyCoroutineContext, so context may then be null; else it must not
    // be. Mask bit 2 forces start mode 1, so mask 3 gives EmptyCoroutineContext and mode 1.
    val extraContext = if ((mask and 1) != 0) kotlin.coroutines.EmptyCoroutineContext else context!!
    val startMode = if ((mask and 2) != 0) 1 else start
    var newContext = scope.coroutineContext.plus(extraContext)
    // Dispatchers.Default is added only when no ContinuationInterceptor element is present and
    // the context is not already that object.
    if (newContext !== Dispatchers.Default && newContext.get(kotlin.coroutines.ContinuationInterceptor) == null) {
        newContext = newContext.plus(Dispatchers.Default)
    }
    if (startMode == 0) throw NullPointerException()
    // Only start mode 2 builds a LazyStandaloneCoroutine with the block. Other modes build A_2.
    val coroutine = if (startMode == 2) LazyStandaloneCoroutine(newContext, block) else A_2(newContext, true)
    when (startMode - 1) {
        0 -> CoroutineStart.DEFAULT(block, coroutine, coroutine)
        1 -> {
            // nothing is started here
        }
        2 -> block.createCoroutineUnintercepted(coroutine, coroutine).intercepted().resumeWith(Result.success(Unit))
        3 -> {
            // runs the block right away in the calling thread
            val result: Any? = try {
                val coroutineContext = coroutine.context
                val oldValue = kotlinx.coroutines.internal.updateThreadContext(coroutineContext, null)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (block as (CoroutineScope, kotlin.coroutines.Continuation<Unit>) -> Any?).invoke(coroutine, coroutine)
                } finally {
                    // The value saved by updateThreadContext is restored even when the block
                    // throws.
                    kotlinx.coroutines.internal.restoreThreadContext(coroutineContext, oldValue)
                }
            } catch (error: Throwable) {
                createFailure(error)
            }
            // When the block returns COROUTINE_SUSPENDED, the coroutine is not completed here.
            if (result !== kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) {
                coroutine.resumeWith(Result<Unit>(result))
            }
        }
        else -> throw NoWhenBranchMatchedException()
    }
    return coroutine
}

suspend fun <T> q(context: kotlin.coroutines.CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        val oldContext = uCont.context
        val newContext = oldContext.plus(context)
        val job = newContext.get(Job)
        // Fails fast with getCancellationException() before the block runs if the job is not
        // active.
        if (job != null && !job.isActive) {
            throw job.getCancellationException()
        }
        var result: Any?
        if (newContext === oldContext) {
            val coroutine = kotlinx.coroutines.internal.ScopeCoroutine(newContext, uCont)
            result = coroutine.startUndispatchedOrReturn(coroutine, block)
        } else {
            val dispatcherKey = kotlin.coroutines.ContinuationInterceptor
            // same dispatcher: no dispatch needed
            if (newContext.get(dispatcherKey) == oldContext.get(dispatcherKey)) {
                val coroutine = UndispatchedCoroutine(newContext, uCont)
                val oldValue = kotlinx.coroutines.internal.updateThreadContext(newContext, null)
                try {
                    result = coroutine.startUndispatchedOrReturn(coroutine, block)
                } finally {
                    kotlinx.coroutines.internal.restoreThreadContext(newContext, oldValue)
                }
            } else {
                val coroutine = DispatchedCoroutine(newContext, uCont)
                CoroutineStart.DEFAULT(block, coroutine, coroutine)
                result = coroutine.getResult()
            }
        }
        result
    }

fun g(executor: Executor): CoroutineDispatcher? =
    if ((executor as? DispatcherExecutor) === null) ExecutorCoroutineDispatcherImpl(executor) else null

fun h(value: Any): String = value.javaClass.simpleName

fun i(value: Any): String = Integer.toHexString(System.identityHashCode(value))

/**
 * Only modes 1 and 2 return true.
 */
fun k(mode: Int): Boolean = mode == 1 || mode == 2

fun m(state: Any?, continuation: kotlin.coroutines.Continuation<*>): Any? =
    if (state is CompletedExceptionally) createFailure(state.cause) else state

internal fun n(task: DispatchedTask<*>, delegate: kotlin.coroutines.Continuation<Any?>, undispatched: Boolean) {
    val state = task.takeState()
    val exception = task.getExceptionalResult(state)
    val result: Any? = if (exception != null) {
        createFailure(exception)
    } else {
        task.getSuccessfulResult(state)
    }
    if (undispatched) {
        val dispatched = delegate as kotlinx.coroutines.internal.DispatchedContinuation<Any?>
        val continuation = dispatched.continuation
        val countOrElement = dispatched.countOrElement
        val context = continuation.context
        val oldValue = kotlinx.coroutines.internal.updateThreadContext(context, countOrElement)
        val undispatchedCompletion: UndispatchedCoroutine<*>? = if (oldValue !== kotlinx.coroutines.internal.NO_THREAD_ELEMENTS) {
            continuation.updateUndispatchedCompletion(context, oldValue)
        } else {
            null
        }
        try {
            dispatched.continuation.resumeWith(Result(result))
        } finally {
            // The old value is restored only when no completion was created or clearThreadContext()
            // is true.
            if (undispatchedCompletion === null || undispatchedCompletion.clearThreadContext()) {
                kotlinx.coroutines.internal.restoreThreadContext(context, oldValue)
            }
        }
    } else {
        delegate.resumeWith(Result(result))
    }
}

fun o(continuation: kotlin.coroutines.Continuation<*>): String {
    val text: String
    if (continuation is kotlinx.coroutines.internal.DispatchedContinuation<*>) {
        text = continuation.toString()
    } else {
        val described: Any? = try {
            "$continuation@${i(continuation)}"
        } catch (error: Throwable) {
            createFailure(error)
        }
        // If building the description threw, the text falls back to the class name plus the hex
        // identity hash.
        text = (if (Result<Any?>(described).exceptionOrNull() != null) continuation.javaClass.name + "@" + i(continuation) else described) as String
    }
    return text
}

fun p(result: Any?, handler: ((Throwable) -> Unit)?): Any? {
    var state = result
    val exception = Result<Any?>(result).exceptionOrNull()
    if (exception == null) {
        if (handler != null) {
            state = CompletedWithCancellation(result, handler)
        }
    } else {
        // A failure becomes CompletedExceptionally and the handler is dropped. Success with a
        // handler is wrapped in CompletedWithCancellation, and success without one passes through
        // unchanged.
        state = CompletedExceptionally(exception, false)
    }
    return state
}
