/*
 * Runs one of two player-UI actions on a stored view, chosen by an int kind: kind 0 ends scrubbing
 * on a time bar, and any other kind hides a control view.
 */
package app.support;

import android.view.View;

import com.google.android.exoplayer2.ui.PlayerControlView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(View view, int kind) {
        this.kind = kind;
        this.target = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 casts target to DefaultTimeBar and every other kind to PlayerControlView, so a
        // mismatched target throws ClassCastException.
        switch (this.kind) {
            case 0:
                // Looks up the declared stopScrubbing(boolean) by reflection, forces access and
                // calls it with false; any reflection failure is rethrown wrapped in
                // IllegalStateException.
                try { java.lang.reflect.Method stopScrubbing = DefaultTimeBar.class.getDeclaredMethod("stopScrubbing", boolean.class); stopScrubbing.setAccessible(true); stopScrubbing.invoke((DefaultTimeBar) this.target, false); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
                return;
            default:
                ((PlayerControlView) this.target).hide();
                return;
        }
    }
}
