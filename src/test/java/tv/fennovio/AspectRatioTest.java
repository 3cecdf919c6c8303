/*
 * Covers the aspect ratio feature at two levels. Through the app, aspect() clicks the controller's
 * focused button, and the tests compare the info text with the ratio string array and the content
 * frame's mode. They also read the per-channel mode back from the database. Directly, assertSize
 * measures a bare AspectRatioLayout with exact specs for a given ratio and mode.
 */
package tv.fennovio;

import static android.view.KeyEvent.*;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.tvguide.TVAspectRatio;
import tv.fennovio.player.view.AspectRatioLayout;
import tv.fennovio.player.view.PlayerView;
import tv.fennovio.storage.AppDatabase;

/** The controller's "Aspect" button, the modes it stores per channel, and the layout per mode. */
@RunWith(RobolectricTestRunner.class)
public class AspectRatioTest {

    @Test
    public void resizeControlNamesEachModeAndWrapsAfterSeven() {
        AppDriver app = AppDriver.start();
        app.press(KEYCODE_BACK);
        String[] names = app.activity.getResources().getStringArray(R.array.ratio);
        AspectRatioLayout frame = ((PlayerView) app.find(R.id.playerView)).getContentFrame();
        for (int i = 1; i <= 8; i++) {
            // Clicks advance the mode from 0: click i shows names[i % 8] and sets mode i % 8, so
            // the eighth click is back at mode 0.
            assertEquals(names[i % 8], aspect(app));
            assertEquals(i % 8, (int) ReflectionHelpers.getField(frame, "mode"));
        }
    }

    @Test
    public void modeIsStoredAndRestoredPerChannel() {
        AppDriver app = AppDriver.start();
        app.press(KEYCODE_BACK);
        String[] names = app.activity.getResources().getStringArray(R.array.ratio);
        aspect(app);
        assertEquals(names[2], aspect(app));
        // Two clicks on channel 1 leave mode 2, which is written under id "1" in the background;
        // hence the wait.
        assertTrue(app.waitUntil(() -> storedMode("1") == 2, 3000));

        app.press(KEYCODE_CHANNEL_UP);
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/stream/2/"), 5000));
        assertEquals(names[1], aspect(app)); // channel 2 starts from its own mode 0
        assertTrue(app.waitUntil(() -> storedMode("2") == 1, 3000));

        app.press(KEYCODE_CHANNEL_DOWN);
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/stream/1/"), 5000));
        assertEquals(names[3], aspect(app)); // channel 1 came back in mode 2
        assertTrue(app.waitUntil(() -> storedMode("1") == 3, 3000));
        assertEquals(1, storedMode("2"));
    }

    @Test
    public void layoutSizePerMode() {
        assertSize(0, 1.25f, 1000, 500, "625x500");   // fit: inside the view, here by its height
        assertSize(0, 1.25f, 500, 1000, "500x400");   // ... here by its width
        assertSize(3, 4f / 3, 1280, 720, "960x720");  // mode 3 fits the same way
        assertSize(1, 1.25f, 500, 1000, "500x400");   // fixed width
        assertSize(5, 1.25f, 1000, 500, "882x496");   // 16:9, the width cut by 1 % steps until the height fits
        assertSize(8, 2f, 1600, 900, "1800x900");     // zoom: covers the view, wider than it
        assertSize(8, 1.25f, 1600, 900, "1600x1280"); // ... or taller
    }

    /** Opens the controller if needed, clicks "Aspect" and returns the info message shown. */
    private static String aspect(AppDriver app) {
        // DPAD_UP opens the controller. The center press then acts on whichever button has focus,
        // which the tests expect to be Aspect.
        if (!((PlayerView) app.find(R.id.playerView)).isControllerVisible()) {
            app.press(KEYCODE_DPAD_UP);
        }
        app.press(KEYCODE_DPAD_CENTER);
        return app.text(R.id.overlayInfoTextView);
    }

    private static int storedMode(String id) {
        try {
            // runBlocking runs the suspending DAO call from Java, with the lambda passing its
            // continuation through. A missing row counts as mode 0, the mode a channel starts
            // from.
            TVAspectRatio row = (TVAspectRatio) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> AppDatabase.Companion.getInstance().channelDao().getAspectRatio(id, cont));
            return row == null ? 0 : row.getRatio();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertSize(int mode, float ratio, int width, int height, String expected) {
        // The layout is built on its own from the application context, outside any activity.
        // EXACTLY specs fix the space it is given, so only its own sizing rule decides the
        // measured result.
        AspectRatioLayout layout = new AspectRatioLayout(RuntimeEnvironment.getApplication(), null);
        layout.setAspectRatio(ratio);
        layout.setMode(mode);
        layout.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(height, EXACTLY));
        assertEquals("mode " + mode, expected, layout.getMeasuredWidth() + "x" + layout.getMeasuredHeight());
    }
}
