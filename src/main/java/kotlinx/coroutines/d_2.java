package kotlinx.coroutines;

import java.util.concurrent.Future;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * e selects one of three behaviours: 0 cancels a Future, 1 calls dispose() on a DisposableHandle,
 * and any other value invokes a Function1. f must hold the matching type, or the cast throws
 * ClassCastException.
 */
final class d_2 implements Function1, NotCompleted {
    private final Object f;
    public final int e;
    @Override
    public Object invoke(Object obj) {
        // Every branch does the same thing: it delegates to invoke(Throwable) and returns Unit.
        switch (e) {
            case 0:
                invoke((Throwable)obj);
                return Unit.INSTANCE;
            case 1:
                invoke((Throwable)obj);
                return Unit.INSTANCE;
            default:
                invoke((Throwable)obj);
                return Unit.INSTANCE;
        }
    }


    public void invoke(Throwable cause) {
        switch (this.e) {
            case 0: {
                // Mode 0 cancels only for a non-null cause. cancel(false) does not interrupt a
                // task that is already running.
                if (cause != null) {
                    Future future = (Future) this.f;
                    future.cancel(false);
                }
                return;
            }
            // Mode 1 ignores the cause.
            case 1:
                DisposableHandle handle = (DisposableHandle) this.f;
                handle.dispose();
                return;
            default: {
                Function1 handler = (Function1) this.f;
                handler.invoke(cause);
                return;
            }

        }

    }

    @Override
    public String toString() {
        switch (this.e) {
            case 0:
                return (new StringBuilder("CancelFutureOnCancel[")).append((Future) this.f).append("]").toString();
            case 1:
                return (new StringBuilder("DisposeOnCancel[")).append((DisposableHandle) this.f).append("]").toString();
            default:
                return "InvokeOnCancel[" + c_2.h((Function1) this.f) + "@" + c_2.i(this) + "]";
        }
    }

    /**
     * target has to match mode as described on the class.
     */
    public d_2(Object target, int mode) {
        super();
        this.e = mode;
        this.f = target;
    }
}
