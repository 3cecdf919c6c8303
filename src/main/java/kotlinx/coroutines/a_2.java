package kotlinx.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

public abstract class a_2<T> extends JobSupport implements Continuation<T>, CoroutineScope {
    private final CoroutineContext f;

    @Override
    public final CoroutineContext getContext() {
        return this.f;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.f;
    }

    @Override
    public final void resumeWith(Object result) {
        // If makeCompletingOnce returns COMPLETING_WAITING_CHILDREN, nothing more happens. Any
        // other state is handed to afterResume.
        Object state = this.makeCompletingOnce$kotlinx_coroutines_core(c_2.p(result, null));
        if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
            return;
        }
        this.afterResume(state);
    }

    /**
     * Subclasses may override this. By default the state is forwarded to afterCompletion.
     */
    protected void afterResume(Object state) {
        this.afterCompletion(state);
    }

    @Override
    public final void handleOnCompletionException$kotlinx_coroutines_core(Throwable exception) {
        c_2.j(this.f, exception);
    }

    @Override
    protected final void onCompletionInternal(Object state) {
        if (state instanceof CompletedExceptionally) {
            CompletedExceptionally completed = (CompletedExceptionally) state;
            Throwable cause = completed.cause;
            completed.getHandled();
        }

    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    protected String cancellationExceptionMessage() {
        return Intrinsics.stringPlus(this.getClass().getSimpleName(), " was cancelled");
    }

    @Override
    public String nameString$kotlinx_coroutines_core() {
        return super.nameString$kotlinx_coroutines_core();
    }

    public a_2(CoroutineContext parentContext, boolean initParentJob, boolean active) {
        super(active);
        if (initParentJob) {
            // Only when initParentJob is set is the context's Job.Key element passed to
            // initParentJob, and this happens before f is assigned.
            this.initParentJob(parentContext.get(Job.Key));
        }

        // The stored context is the parent context plus this object, so getContext() and
        // getCoroutineContext() return a context that contains it.
        this.f = parentContext.plus(this);
    }
}
