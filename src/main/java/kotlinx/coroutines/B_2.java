/*
 * A Job whose childCancelled always returns false, so child failures never cancel it.
 */
package kotlinx.coroutines;

import kotlinx.coroutines.JobImpl;

final class B_2 extends JobImpl {
    @Override
    public boolean childCancelled(Throwable cause) {
        return false;
    }

    public B_2(Job parent) {
        super(parent);
    }
}
