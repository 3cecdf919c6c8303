/*
 * Checks the channel list end to end against the shared API server: the rows shown, the logos
 * loaded, the channels table written with order and one timestamp, and reuse of that table on a
 * relaunch. It then checks the live stream URL and title, the channel replayed after a restart,
 * and the player delay per stream type. SQL through query() and ApiServer request counts verify
 * the storage and network side.
 */
package tv.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;
import tv.fennovio.storage.AppDatabase;

/** The channel list shown, stored and reused; live playback and the last channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListAndPlaybackTest {
    /**
     * Id of the text view that rows() reads in each channel row.
     */
    private static final int NAME = 2131362045;

    @Test
    public void channelListIsShownStoredAndReadFromTheDatabaseOnAStartWithinThreeHours() {
        long before = System.currentTimeMillis();
        AppDriver app = AppDriver.start();
        // Waits for the fourth row before reading, since rows only lists the child views that
        // exist.
        assertTrue(app.waitUntil(() -> app.rows(R.id.listChannels, NAME).contains("4."), 5000));
        assertEquals("  > 1. Nordic One\n    2. City News\n    3. Retro Movies\n    4. Kids Planet\n",
                app.rows(R.id.listChannels, NAME));
        ViewGroup list = (ViewGroup) app.find(R.id.listChannels);
        for (int i = 0; i < 4; i++) {
            ImageView logo = list.getChildAt(i).findViewById(2131361978);
            assertTrue("logo " + i, app.waitUntil(() -> logo.getDrawable() != null, 5000));
        }
        assertEquals("1:0 2:1 3:2 4:3", query("SELECT id || ':' || `order` FROM channels ORDER BY `order`"));
        // DISTINCT must leave one value: if the channel rows carried different times, the
        // space-joined string would fail to parse.
        long stamp = Long.parseLong(query("SELECT DISTINCT timestamp FROM channels"));
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());

        int lists = listRequests();
        app.controller.pause().stop().destroy();
        AppDriver next = AppDriver.launch(false);
        assertTrue(next.waitUntil(() -> next.rows(R.id.listChannels, NAME).contains("4. Kids Planet"), 20000));
        // The relaunch keeps stored data, so within three hours the list comes from the database
        // and the list request count stays the same.
        assertEquals("channel list asked again within 3 h", lists, listRequests());
    }

    @Test
    public void firstChannelPlaysItsCleanedUrlWithTitleAndTheLastPlayedOnePlaysOnTheNextStart() {
        String server = ApiServer.startShared();
        AppDriver app = AppDriver.start();
        assertEquals(server + "/stream/1/index.m3u8", app.streamUri()); // from "http/ts://"
        long now = System.currentTimeMillis() / 1000;
        // Program times are in seconds, so the on-air row is the one with started <= now < ended.
        String onAir = query("SELECT title FROM programs WHERE channelId = '1' AND started <= " + now + " AND ended > " + now);
        assertTrue(app.waitUntil(() -> app.text(R.id.title_epg).equals("Nordic One: " + onAir), 5000));

        app.press(KeyEvent.KEYCODE_BACK);
        app.press(KeyEvent.KEYCODE_CHANNEL_UP);
        assertTrue(app.waitUntil(() -> (server + "/stream/2/index.m3u8").equals(app.streamUri()), 10000));
        app.controller.pause().stop().destroy();
        AppDriver next = AppDriver.launch(false);
        assertTrue(next.waitUntil(() -> next.streamUri() != null && next.streamUri().contains("/stream/"), 20000));
        assertEquals(server + "/stream/2/index.m3u8", next.streamUri());
    }

    @Test
    public void progressiveStreamGetsTheLongDelayAndHlsTheShortOne() {
        AppDriver app = AppDriver.start();
        app.press(KeyEvent.KEYCODE_BACK);
        app.press(KeyEvent.KEYCODE_3);
        assertTrue(app.waitUntil(() -> app.streamUri().endsWith("/stream/3/live.ts"), 5000));
        // 1800 seconds for channel 3's progressive live.ts stream, against 60 for channel 1's HLS
        // playlist below.
        assertEquals(1800, app.fragment().getPlayerHolder().getDelaySeconds());
        app.press(KeyEvent.KEYCODE_1);
        assertTrue(app.waitUntil(() -> app.streamUri().endsWith("/stream/1/index.m3u8"), 5000));
        assertEquals(60, app.fragment().getPlayerHolder().getDelaySeconds());
        app.controller.pause().stop().destroy(); // ends the pending retries of channel 3
    }

    /** Requests for the list itself: paths "channels..." less "channels/...". */
    private static int listRequests() {
        return ApiServer.sharedRequestCount("channels") - ApiServer.sharedRequestCount("channels/");
    }

    private static String query(String sql) {
        StringBuilder out = new StringBuilder();
        // Joins the first column of each row with single spaces; no rows gives an empty string.
        try (Cursor c = AppDatabase.Companion.getInstance().getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) out.append(out.length() == 0 ? "" : " ").append(c.getString(0));
        }
        return out.toString();
    }
}
