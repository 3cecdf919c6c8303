/*
 * Unit-valued coroutine that passes each job exception, together with its own context, to c_2.j
 * and then returns true.
 */
package kotlinx.coroutines;

import kotlin.Unit;

import kotlin.coroutines.CoroutineContext;

class A_2 extends a_2<Unit> {
    @Override
    protected boolean handleJobException(Throwable cause) {
        c_2.j(this.getContext(), cause);
        return true;
    }

    public A_2(CoroutineContext parentContext, boolean active) {
        super(parentContext, true, active);
    }
}
