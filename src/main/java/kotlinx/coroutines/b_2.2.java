package kotlinx.coroutines;

import F1.J_2;

final class b_2 implements J_2 {
    /**
     * The only instance, since the constructor is private.
     */
    public static final b_2 e = new b_2();

    private b_2() {
    }

    @Override
    public String toString() {
        return "Active";
    }
}
