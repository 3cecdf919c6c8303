package kotlinx.coroutines;

import r1.Continuation;
import r1.CoroutineContext;

import y1.Intrinsics;

public abstract class a_2<T> extends w implements Continuation<T>, F1.q_2 {
    private final CoroutineContext f;

    @Override
    public final CoroutineContext d() {
        return this.f;
    }

    @Override
    public CoroutineContext G() {
        return this.f;
    }

    @Override
    public final void h(Object result) {
        // If F returns x.b, nothing more happens. Any other state is handed to W.
        Object state = this.F(c_2.p(result, null));
        if (state == x.b) {
            return;
        }
        this.W(state);
    }

    /**
     * Subclasses may override this. By default the state is forwarded to j.
     */
    protected void W(Object state) {
        this.j(state);
    }

    @Override
    public final void C(Throwable exception) {
        c_2.j(this.f, exception);
    }

    @Override
    protected final void K(Object state) {
        if (state instanceof F1.l_2) {
            F1.l_2 completed = (F1.l_2) state;
            Throwable cause = completed.a;
            completed.a();
        }

    }

    @Override
    public boolean a() {
        return super.a();
    }

    @Override
    protected String p() {
        return Intrinsics.stringPlus(this.getClass().getSimpleName(), " was cancelled");
    }

    @Override
    public String H() {
        int debugId = F1.o_2.b;
        return super.H();
    }

    public a_2(CoroutineContext parentContext, boolean initParentJob, boolean active) {
        super(active);
        if (initParentJob) {
            // Only when initParentJob is set is the context element under v_2.b_2.e passed to D,
            // and this happens before f is assigned.
            this.D(parentContext.get(v_2.b_2.e));
        }

        // The stored context is the parent context plus this object, so d() and G() return a
        // context that contains it.
        this.f = parentContext.plus(this);
    }
}
