/*
 * Drives the activity with remote-control keys and checks how the overlay, the player controller
 * and activity finishing answer them. One test steps out of the overlay, reopens it with Enter,
 * and shows the controller with Up. It then checks that Center reaches the controller instead of
 * the overlay, and that Back closes the controller before it closes the activity. The other checks
 * the F1 info toast and that Media Stop finishes the activity.
 */
package tv.fennovio;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.format.Defaults;
import tv.fennovio.player.view.PlayerView;

/** OK/Enter, Back, Media Stop and F1. */
@RunWith(RobolectricTestRunner.class)
public class KeysAndOverlayTest {

    @Test
    public void okOpensOverlayAndBackStepsOut() {
        AppDriver app = AppDriver.start(); // the overlay opened on the first play data
        PlayerView player = (PlayerView) app.find(R.id.playerView);
        // Closes the overlay that start left open, so that Enter is then tested against a closed
        // overlay.
        app.press(KeyEvent.KEYCODE_BACK);
        assertFalse(app.visible(R.id.overlayContainer));
        app.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(app.visible(R.id.overlayContainer));
        app.press(KeyEvent.KEYCODE_BACK);
        app.press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(player.isControllerVisible());
        app.press(KeyEvent.KEYCODE_DPAD_CENTER); // goes to the controller, not to the overlay
        assertFalse(app.visible(R.id.overlayContainer));
        app.press(KeyEvent.KEYCODE_BACK);
        assertFalse(player.isControllerVisible());
        // The Back just pressed only hid the controller, so the activity must finish on the next
        // Back, not this one.
        assertFalse(app.activity.isFinishing());
        app.press(KeyEvent.KEYCODE_BACK);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void f1ToastsInfoAndStopFinishes() {
        AppDriver app = AppDriver.start();
        app.press(KeyEvent.KEYCODE_BACK);
        long now = SystemClock.uptimeMillis();
        // Passed on to the fragment and the player view, which leave F1 unhandled.
        assertFalse(app.activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1, 0)));
        assertEquals(Defaults.INSTANCE.getDebugInfo(app.activity) + " | " + Defaults.INSTANCE.getBuildInfo(), app.latestToast());
        assertFalse(app.activity.isFinishing());
        app.press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertTrue(app.activity.isFinishing());
    }
}
