@file:JvmName("c_2")

package kotlinx.coroutines

import F1.E_2
import F1.N_2
import androidx.fragment.app.S_2
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * An E_2(null) element is added only when the context has no v_2.b_2.e entry. An existing entry is
 * kept unchanged.
 */
fun a(context: r1.f_2): F1.q_2 =
    kotlinx.coroutines.internal.e_2(if (context.get(v_2.b_2.e) == null) context.plus(E_2(null)) else context)

/**
 * Both parent and mask are ignored. Every call returns a new B_2(null).
 */
fun b(parent: v_2?, mask: Int): F1.k_2 = B_2(null)

fun c(context: r1.f_2, cause: CancellationException?) {
    context.get(v_2.b_2.e)?.L(cause)
}

/**
 * Only the context is used. cause, mask and unused are ignored, and c always receives null.
 */
fun d(context: r1.f_2, cause: CancellationException?, mask: Int, unused: Any?) {
    c(context, null)
}

/**
 * Only the children from N() receive L(null). The job itself is untouched, and a context without
 * the entry does nothing.
 */
fun e(context: r1.f_2, cause: CancellationException?, mask: Int, unused: Any?) {
    val job = context.get(v_2.b_2.e)
    if (job != null) {
        for (child in job.N()) {
            child.L(null)
        }
    }
}

suspend fun f(timeMillis: Long) {
    // A zero or negative duration returns at once without suspending.
    if (timeMillis <= 0L) return
    suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
        val cont = e_2<Unit>(s1.b_2.b(uCont), 1)
        cont.t()
        // Long.MAX_VALUE never schedules a resume
        if (timeMillis < Long.MAX_VALUE) {
            val element = cont.d().get(r1.e_2.d)
            // Falls back to F1.s.a() when the context element is not an F1.t_2.
            val delay = if (element is F1.t_2) element else null
            (delay ?: F1.s.a()).d(timeMillis, cont)
        }
        // The lambda returns the value of s(), so that value decides whether the call suspends.
        cont.s()
    }
}

fun j(context: r1.f_2, exception: Throwable) {
    var error = exception
    try {
        val handler = context.get(CoroutineExceptionHandler.a_2.e)
        if (handler != null) {
            handler.handleException(context, error)
            return
        }
    } catch (handlerError: Throwable) {
        // A handler that rethrows the same throwable is passed on unwrapped. Any other handler
        // failure is wrapped, with the original attached via a1.d_2.a.
        if (error !== handlerError) {
            val wrapped = RuntimeException("Exception while trying to handle coroutine exception", handlerError)
            a1.d_2.a(wrapped, error)
            error = wrapped
        }
        F1.p_2.a(context, error)
        return
    }
    // With no handler present, the error also ends in F1.p_2.a.
    F1.p_2.a(context, error)
}

fun l(scope: F1.q_2, context: r1.f_2?, start: Int, block: suspend F1.q_2.() -> Unit, mask: Int, unused: Any?): v_2 {
    // Mask bit 1 substitutes r1.g_2.e, so context may then be null. Otherwise it must be non-null.
    // Mask bit 2 forces start mode 1, so mask 3 gives r1.g_2.e and mode 1.
    val extraContext = if ((mask and 1) != 0) r1.g_2.e else context!!
    val startMode = if ((mask and 2) != 0) 1 else start
    var newContext = scope.G().plus(extraContext)
    // F1.u.a() is added only when no r1.e_2.d element is present and the context is not already
    // that object.
    if (newContext !== F1.u.a() && newContext.get(r1.e_2.d) == null) {
        newContext = newContext.plus(F1.u.a())
    }
    S_2.a(startMode)
    // Only start mode 2 builds a y_2 holding the block. Every other mode builds A_2.
    val coroutine: a_2<Unit> = if (startMode == 2) y_2(newContext, block) else A_2(newContext, true)
    when (S_2.c(startMode)) {
        0 -> H1.a_2.a(block, coroutine, coroutine, null, 4)
        1 -> {
            // nothing is started here
        }
        2 -> s1.b_2.b(s1.b_2.a(block, coroutine, coroutine)).h(Unit)
        3 -> {
            // runs the block right away in the calling thread
            val result: Any? = try {
                val coroutineContext = coroutine.d()
                val oldValue = kotlinx.coroutines.internal.t_2.c(coroutineContext, null)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (block as (F1.q_2, r1.d_2<Unit>) -> Any?).invoke(coroutine, coroutine)
                } finally {
                    // The value saved by t_2.c is restored even when the block throws.
                    kotlinx.coroutines.internal.t_2.a(coroutineContext, oldValue)
                }
            } catch (error: Throwable) {
                a1.d_2.d(error)
            }
            // When the block returns COROUTINE_SUSPENDED, the coroutine is not completed here.
            if (result !== s1.a_2.COROUTINE_SUSPENDED) {
                coroutine.h(result)
            }
        }
        else -> throw h1.q_2()
    }
    return coroutine
}

suspend fun <T> q(context: r1.f_2, block: suspend F1.q_2.() -> T): T =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        val oldContext = uCont.d()
        val newContext = oldContext.plus(context)
        val job = newContext.get(v_2.b_2.e)
        // Fails fast with w() before the block runs if the job reports a() as false.
        if (job != null && !job.a()) {
            throw job.w()
        }
        var result: Any?
        if (newContext === oldContext) {
            val coroutine = kotlinx.coroutines.internal.p_2(newContext, uCont)
            result = H1.a_2.b(coroutine, coroutine, block)
        } else {
            val dispatcherKey = r1.e_2.d
            // same dispatcher: no dispatch needed
            if (newContext.get(dispatcherKey) == oldContext.get(dispatcherKey)) {
                val coroutine = N_2(newContext, uCont)
                val oldValue = kotlinx.coroutines.internal.t_2.c(newContext, null)
                try {
                    result = H1.a_2.b(coroutine, coroutine, block)
                } finally {
                    kotlinx.coroutines.internal.t_2.a(newContext, oldValue)
                }
            } else {
                val coroutine = k_2(newContext, uCont)
                H1.a_2.a(block, coroutine, coroutine, null, 4)
                result = coroutine.X()
            }
        }
        result
    }

fun g(executor: Executor): i_2? =
    if ((executor as? m_2) == null) r_2(executor) else null

fun h(value: Any): String = value.javaClass.simpleName

fun i(value: Any): String = Integer.toHexString(System.identityHashCode(value))

/**
 * Only modes 1 and 2 return true.
 */
fun k(mode: Int): Boolean = mode == 1 || mode == 2

fun m(state: Any?, continuation: r1.d_2<*>): Any? =
    if (state is F1.l_2) a1.d_2.d(state.a) else state

fun n(task: l_2<*>, delegate: r1.d_2<Any?>, undispatched: Boolean) {
    val state = task.k()
    val exception = task.e(state)
    val result: Any? = if (exception != null) {
        a1.d_2.d(exception)
    } else {
        task.f(state)
    }
    if (undispatched) {
        val dispatched = delegate as kotlinx.coroutines.internal.f_2<Any?>
        val continuation = dispatched.i
        val countOrElement = dispatched.k
        val context = continuation.d()
        val oldValue = kotlinx.coroutines.internal.t_2.c(context, countOrElement)
        val undispatchedCompletion: N_2<*>? = if (oldValue !== kotlinx.coroutines.internal.t_2.a_5) {
            F1.o_2.b(continuation, context, oldValue)
        } else {
            null
        }
        try {
            dispatched.i.h(result)
        } finally {
            // The old value is restored only when no completion was created or X() returns true.
            if (undispatchedCompletion == null || undispatchedCompletion.X()) {
                kotlinx.coroutines.internal.t_2.a(context, oldValue)
            }
        }
    } else {
        delegate.h(result)
    }
}

fun o(continuation: r1.d_2<*>): String {
    val text: String
    if (continuation is kotlinx.coroutines.internal.f_2<*>) {
        text = continuation.toString()
    } else {
        val described: Any? = try {
            "$continuation@${i(continuation)}"
        } catch (error: Throwable) {
            a1.d_2.d(error)
        }
        // If building the description threw, the text falls back to the class name plus the hex
        // identity hash.
        text = (if (p1.g_2.a(described) != null) continuation.javaClass.name + "@" + i(continuation) else described) as String
    }
    return text
}

fun p(result: Any?, handler: ((Throwable) -> Unit)?): Any? {
    var state = result
    val exception = p1.g_2.a(result)
    if (exception == null) {
        if (handler != null) {
            state = F1.m_2(result, handler)
        }
    } else {
        // A failure becomes F1.l_2 and the handler is dropped. Success with a handler is wrapped
        // in F1.m_2, and success without one passes through unchanged.
        state = F1.l_2(exception, false, 2)
    }
    return state
}
