/*
 * Drives archive playback and seeking through the app's real key handling. pickProgram moves the
 * overlay to a past or future day's program. The tests then press center or seek keys and judge
 * the result by the stream URI, the info text and progress bar, and ApiServer request counts.
 * waitForProgram holds off seeking until the guide entry has reached the PlaybackTimer.
 */
package tv.fennovio;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.leanback.widget.BaseGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.guide.ProgramAdapter;
import app.playback.PlaybackTimer;
import app.tvguide.EpgItem;
import app.util.Clock;
import stubs.api.ApiServer;

/** Archive playback and seeking against the API stand-in; channel 1 is archived, 3 is not. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveAndSeekTest {

    @Test
    public void clickedPastProgramPlaysItsArchive() {
        AppDriver app = AppDriver.start();
        EpgItem program = pickProgram(app, KEYCODE_DPAD_UP);
        // DPAD_UP moves to an earlier day, so the selected program has already ended.
        assertTrue(program.getEnded() < Clock.nowSeconds());
        app.press(KEYCODE_DPAD_CENTER);
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/archive/"), 5000));
        // The archive URL carries the program's start in seconds: a program starting at S plays
        // .../stream/1/archive/S/index.m3u8.
        assertTrue(app.streamUri(), app.streamUri().endsWith("/stream/1/archive/" + program.getStarted() + "/index.m3u8"));
        assertEquals("Nordic One: " + program.getTitle() + " (archive)", app.text(R.id.title_epg));
        assertFalse(app.visible(R.id.overlayContainer));
    }

    @Test
    public void futureProgramDoesNothingAndChannelWithoutArchivePlaysLive() {
        AppDriver app = AppDriver.start();
        String live = app.streamUri();
        int archive = archiveRequests();
        EpgItem future = pickProgram(app, KEYCODE_DPAD_DOWN);
        assertTrue(future.getStarted() > Clock.nowSeconds());
        app.press(KEYCODE_DPAD_CENTER);
        app.pump(1500);
        assertTrue(app.visible(R.id.overlayContainer));
        assertEquals(live, app.streamUri());

        app.press(KEYCODE_DPAD_LEFT);
        app.press(KEYCODE_DPAD_DOWN);
        app.press(KEYCODE_DPAD_DOWN); // channel 3, no archive
        pickProgram(app, KEYCODE_DPAD_UP);
        app.press(KEYCODE_DPAD_CENTER);
        assertTrue(app.waitUntil(() -> app.streamUri().endsWith("/stream/3/live.ts"), 5000));
        assertFalse(app.visible(R.id.overlayContainer));
        // Channel 1's archive request count must not have moved during the whole test.
        assertEquals(archive, archiveRequests());
    }

    @Test
    public void seekRequestsTheArchiveAtTheNewPositionAfterTheLastKey() {
        AppDriver app = AppDriver.start();
        EpgItem program = pickProgram(app, KEYCODE_DPAD_UP);
        long start = program.getStarted();
        app.press(KEYCODE_DPAD_CENTER);
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/archive/"), 5000));

        app.press(KEYCODE_MEDIA_FAST_FORWARD);
        // One fast-forward step is 60 s: "+1:00" is the step and "(1:00)" is the new position
        // within the program.
        assertEquals("+1:00 (1:00)", info(app));
        android.widget.ProgressBar progress = (android.widget.ProgressBar) app.find(R.id.overlayInfoProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress is an integer percent of the program: a 3600 s program at 60 s gives 60 *
        // 100 / 3600 = 1.
        assertEquals(60 * 100 / (program.getEnded() - start), progress.getProgress());
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/archive/" + (start + 60) + "/"), 5000));
        waitForProgram(app);

        int requests = archiveRequests();
        app.press(KEYCODE_DPAD_LEFT);
        app.press(KEYCODE_DPAD_LEFT);
        assertEquals("-0:20 (0:40)", info(app)); // position within the program: 60 s - 20 s
        // No archive request goes out within 1200 ms after the second key. The request follows
        // only later, once for both keys, at start + 40.
        app.pump(1200);
        assertEquals(requests, archiveRequests());
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/archive/" + (start + 40) + "/"), 5000));
        assertEquals(requests + 1, archiveRequests());
    }

    @Test
    public void seekWithinTheDelayWindowStaysLiveAndChannelWithoutArchiveDoesNotSeek() {
        AppDriver app = AppDriver.start();
        app.press(KEYCODE_BACK);
        waitForProgram(app);
        // PlaybackTimer on a live program: position now - start, duration end - start
        PlaybackTimer timer = timer(app);
        EpgItem on = timer.getProgram().getEpg();
        // The timer works in milliseconds from the guide entry's seconds, so the bounds are scaled
        // by 1000. Reading the clock before and after brackets the moment getPosition ran.
        long before = Clock.nowSeconds();
        long position = timer.getPosition();
        long after = Clock.nowSeconds();
        assertTrue(position >= (before - on.getStarted()) * 1000 && position <= (after - on.getStarted()) * 1000);
        assertEquals((on.getEnded() - on.getStarted()) * 1000, timer.getDuration());

        Object item = app.player().getCurrentMediaItem();
        int live = liveRequests();
        app.press(KEYCODE_DPAD_LEFT);
        assertTrue(info(app), info(app).startsWith("-0:10 ("));
        // A 10 s step back within the live delay hands the player a new media item for the live
        // URL instead of an archive. The reference comparison detects that new item.
        assertTrue(app.waitUntil(() -> app.player().getCurrentMediaItem() != item, 5000)); // handed over anew
        assertEquals(live + 1, liveRequests());
        assertTrue(app.streamUri().endsWith("/stream/1/index.m3u8"));
        waitForProgram(app);

        long now = Clock.nowSeconds();
        app.press(KEYCODE_MEDIA_REWIND);
        app.press(KEYCODE_MEDIA_REWIND);
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/archive/"), 5000));
        long gmt = Long.parseLong(app.streamUri().replaceAll(".*/archive/(\\d+)/.*", "$1"));
        // Two rewinds move back 120 s, so the archive start lies between now - 120 read before the
        // keys and now - 120 read after the URI appeared.
        assertTrue(gmt >= now - 120 && gmt <= Clock.nowSeconds() - 120);

        app.press(KEYCODE_3);
        assertTrue(app.waitUntil(() -> app.streamUri().endsWith("/stream/3/live.ts"), 5000));
        waitForProgram(app);
        app.pump(2500); // the rewind message is gone
        // Channel 3 has no archive, so its request count must be unchanged 2 s after the seek
        // keys, and no info message appears.
        int requests = ApiServer.sharedRequestCount("channels/3");
        app.press(KEYCODE_DPAD_LEFT);
        app.press(KEYCODE_MEDIA_REWIND);
        assertNull(info(app));
        app.pump(2000);
        assertEquals(requests, ApiServer.sharedRequestCount("channels/3"));
    }

    /** From the overlay's channel column: the days, one day up or down, then that day's selected program. */
    private static EpgItem pickProgram(AppDriver app, int dayKey) {
        BaseGridView list = (BaseGridView) app.find(R.id.listEpg);
        ProgramAdapter programs = (ProgramAdapter) list.getAdapter();
        // Both waits need the adapter filled before keys move focus, first for the current day and
        // then for the new one.
        app.pump(500);
        assertTrue(app.waitUntil(() -> programs.getItemCount() > 0, 5000));
        // Two DPAD_RIGHT presses reach the days. After the day key, DPAD_LEFT returns to the
        // reloaded programs list, whose selected position gives the program returned.
        app.press(KEYCODE_DPAD_RIGHT);
        app.press(KEYCODE_DPAD_RIGHT);
        app.press(dayKey);
        app.pump(500);
        assertTrue(app.waitUntil(() -> programs.getItemCount() > 0, 5000));
        app.press(KEYCODE_DPAD_LEFT);
        return programs.getItem(list.getSelectedPosition());
    }

    private static PlaybackTimer timer(AppDriver app) {
        return ReflectionHelpers.getField(app.find(R.id.playerView), "timer");
    }

    /** New play data come without the program (no seeking while its duration is 0) until the guide answers. */
    private static void waitForProgram(AppDriver app) {
        // An ended time above 0 shows that the guide entry has been attached to the play data.
        assertTrue(app.waitUntil(() -> timer(app).getProgram().getEpg().getEnded() > 0, 5000));
    }

    private static String info(AppDriver app) {
        return app.visible(R.id.overlayInfoView) ? app.text(R.id.overlayInfoTextView) : null;
    }

    private static int archiveRequests() {
        return ApiServer.sharedRequestCount("channels/1/archive");
    }

    private static int liveRequests() {
        // Subtracting the "channels/1/" count leaves requests for channel 1's own path, excluding
        // sub-paths such as archive.
        return ApiServer.sharedRequestCount("channels/1") - ApiServer.sharedRequestCount("channels/1/");
    }
}
