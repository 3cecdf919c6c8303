/*
 * Exercises channel changes against the shared API server. It covers channel keys with
 * wrap-around, the title shown for about one second, a late answer for a channel already left,
 * digit entry limited by the channel count, and clicks on channel rows and their guide button.
 * Each test keeps its driver in app so that close can destroy the activity afterwards.
 */
package tv.fennovio;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

/** Channel keys, digit entry and the channel rows of the overlay. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSwitchTest {

    private AppDriver app;

    @After
    public void close() {
        app.controller.pause().stop().destroy(); // ends the app's pending work (channel 3's retries)
    }

    @Test
    public void channelKeysStepWrapAndShowTheTitle() throws InterruptedException {
        app = AppDriver.start();
        app.press(KeyEvent.KEYCODE_BACK); // the overlay opened by itself on the first play data
        switchTo(app, KeyEvent.KEYCODE_CHANNEL_DOWN, "4"); // first -> last
        switchTo(app, KeyEvent.KEYCODE_PAGE_DOWN, "3");
        switchTo(app, KeyEvent.KEYCODE_PAGE_UP, "4");
        app.press(KeyEvent.KEYCODE_CHANNEL_UP); // last -> first
        assertEquals("Nordic One", app.text(R.id.overlayInfoTextView));
        app.pump(900);
        // Together with the next check, this holds the title on screen for between 900 and 1100 ms
        // of virtual time after the key.
        assertTrue("the channel's title hid before 1 s", app.visible(R.id.overlayInfoView));
        app.pump(200);
        assertFalse(app.visible(R.id.overlayInfoView));
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/stream/1/"), 5000));

        ApiServer.sharedSlowNext("channels/2", 1500); // channel 2's address comes after channel 4's
        app.press(KeyEvent.KEYCODE_CHANNEL_UP);
        app.pump(300);
        app.press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/stream/4/"), 5000));
        // A real sleep is needed because the server's hold runs in real time. Afterwards the held
        // answer for channel 2 has arrived and been handled.
        Thread.sleep(2000);
        app.pump(500);
        assertTrue("the late answer of the channel left is dropped", app.streamUri().contains("/stream/4/"));
    }

    @Test
    public void digitsPickTheChannelByNumber() {
        app = AppDriver.start();
        app.press(KeyEvent.KEYCODE_BACK);
        app.press(KeyEvent.KEYCODE_3);
        app.pump(600);
        app.press(KeyEvent.KEYCODE_4); // 4 channels: one digit, so this one is dropped
        assertEquals("3", app.text(R.id.overlayChannelTextView));
        app.pump(800);
        assertTrue("switched before 1 s after the last digit", app.streamUri().contains("/stream/1/"));
        assertTrue(app.visible(R.id.overlayChannelTextView));
        // The switch to 3 follows later, and the number display hides within a further 1500 ms.
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/stream/3/"), 3000));
        app.pump(1500);
        assertFalse(app.visible(R.id.overlayChannelTextView));
        // With only channels 1 to 4, the digits 0 and 5 match none, so the playing channel stays
        // 3.
        for (int key : new int[] {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5}) {
            app.press(key);
            app.pump(2500);
            assertTrue(app.streamUri().contains("/stream/3/"));
        }
        app.press(KeyEvent.KEYCODE_NUMPAD_2);
        assertEquals("a numpad digit shows as typed", "2", app.text(R.id.overlayChannelTextView));
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/stream/2/"), 3000));
    }

    @Test
    public void channelRowPlaysAndItsEpgButtonBrowses() {
        app = AppDriver.start(); // overlay open, channel 1 playing
        // Adapter position 1 is the second row, channel 2; clicking it plays that channel and
        // closes the overlay.
        row(app, 1).performClick();
        assertFalse(app.visible(R.id.overlayContainer));
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/stream/2/"), 5000));
        app.press(KeyEvent.KEYCODE_DPAD_CENTER);
        app.pump(500);
        // Row 2's guide button shows channel 3's programs and header in the overlay, while the
        // stream stays on channel 2.
        row(app, 2).findViewById(R.id.open_epg).performClick();
        assertTrue(app.waitUntil(() -> app.rows(R.id.listEpg, R.id.name).contains("Silent Classics"), 5000));
        assertTrue(app.text(R.id.epgHeader).startsWith("Retro Movies, "));
        assertTrue(app.visible(R.id.overlayContainer));
        assertTrue(app.streamUri().contains("/stream/2/"));
    }

    private static void switchTo(AppDriver app, int key, String id) {
        app.press(key);
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/stream/" + id + "/"), 5000));
    }

    private static View row(AppDriver app, int position) {
        // findViewByPosition returns null for a row that is not laid out, so row only works for
        // rows on screen.
        return ((RecyclerView) app.find(R.id.listChannels)).getLayoutManager().findViewByPosition(position);
    }
}
