package tv.fennovio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiServer;

/** A server error is toasted with its message and the load retried; a failing stream is asked for again. */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingTest {
    private AppDriver app;

    @After
    public void close() {
        app.controller.pause().stop().destroy(); // ends the app's pending retries
    }

    @Test
    public void serverErrorIsToastedWithItsMessageAndTheChannelLoadRetried() {
        // fails the next three "channels..." requests: the list's, or a stale retry's left by an earlier test
        ApiServer.sharedFailNext("channels", 3);
        int lists = requests("");
        app = AppDriver.launch(true);
        assertTrue(app.waitUntil(() -> app.rows(R.id.listChannels, 2131362045).contains("4. Kids Planet"), 60000));
        assertTrue(ShadowToast.showedToast("Server error: channels"));
        assertTrue(requests("") - lists >= 2);
    }

    @Test
    public void failingStreamIsRequestedAgainUntilAnotherChannelIsChosen() {
        app = AppDriver.start();
        app.press(KeyEvent.KEYCODE_BACK);
        int before = requests("/3");
        app.press(KeyEvent.KEYCODE_3); // channel 3's stream is an empty .ts that the player cannot play
        assertTrue(app.waitUntil(() -> requests("/3") - before >= 2, 40000));
        app.press(KeyEvent.KEYCODE_1);
        assertTrue(app.waitUntil(() -> app.streamUri().endsWith("/stream/1/index.m3u8"), 5000));
        assertFalse("a retry of channel 3 replaced channel 1",
                app.waitUntil(() -> !app.streamUri().endsWith("/stream/1/index.m3u8"), 20000));
    }

    /** Requests of "channels" + path itself, not of the paths below it. */
    private static int requests(String path) {
        return ApiServer.sharedRequestCount("channels" + path) - ApiServer.sharedRequestCount("channels" + path + "/");
    }
}
