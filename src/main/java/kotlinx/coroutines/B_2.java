package kotlinx.coroutines;

import F1.E_2;

final class B_2 extends E_2 {
    @Override
    public boolean q(Throwable cause) {
        return false;
    }

    public B_2(v_2 parent) {
        super(parent);
    }
}
