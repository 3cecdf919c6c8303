package kotlinx.coroutines;

import p1.Unit;

import r1.CoroutineContext;

class A_2 extends a_2<Unit> {
    @Override
    protected boolean B(Throwable cause) {
        c_2.j(this.d(), cause);
        return true;
    }

    public A_2(CoroutineContext parentContext, boolean active) {
        super(parentContext, true, active);
    }
}
