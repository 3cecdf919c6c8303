/*
 * A single shared NotCompleted marker whose toString returns "Active".
 */
package kotlinx.coroutines;

import kotlinx.coroutines.NotCompleted;

final class b_2 implements NotCompleted {
    public static final b_2 e = new b_2();

    private b_2() {
    }

    @Override
    public String toString() {
        return "Active";
    }
}
