/*
 * Checks the promo that plays before the first channel and the update check that opens a download.
 * The promo test expects a /promo/ stream that ignores Channel Up and Center and then gives way to
 * channel 1's stream. The second test turns the promo off on the shared ApiServer and restores it
 * in finally so later tests get it back. The update test first feeds entries straight to
 * PlayerObserver, none of which may start an activity. It then lets TVViewModel refresh from the
 * server and expects a view intent for the firmware file.
 */
package tv.fennovio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.player.PlayerObserver;
import app.repository.PlayerResult;
import app.tvguide.UpdateInfo;
import app.viewmodel.TVViewModel;
import launcher.AppLauncher;
import stubs.api.ApiServer;

/** The promo and the update check. */
@RunWith(RobolectricTestRunner.class)
public class PromoAndUpdateTest {

    @Test
    public void promoPlaysFirstWithKeysSwallowed() {
        AppDriver app = AppDriver.launch(true);
        assertTrue(app.waitUntil(() -> app.streamUri() != null, 15000));
        assertTrue(app.streamUri(), app.streamUri().contains("/promo/"));
        app.press(KeyEvent.KEYCODE_CHANNEL_UP);
        app.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(app.visible(R.id.overlayContainer));
        assertTrue(app.streamUri().contains("/promo/"));
        assertTrue(app.waitUntil(() -> app.streamUri().contains("/stream/1/"), 20000));
    }

    @Test
    public void withoutPromoTheChannelPlays() {
        ApiServer.sharedSetPromo(null);
        try {
            AppDriver app = AppDriver.launch(true);
            assertTrue("nothing plays", app.waitUntil(() -> app.streamUri() != null, 15000));
            assertTrue(app.streamUri(), app.streamUri().contains("/stream/1/"));
        } finally {
            // Restored to the same value the data file gives, so later tests in this JVM see the
            // promo again.
            ApiServer.sharedSetPromo("http://HOST:PORT/promo/ad.aac"); // as in stubs/data/promo.json
        }
    }

    @Test
    public void updateOpensForANewerSupportedEntry() {
        AppDriver app = AppDriver.launch(true);
        ShadowActivity shadow = shadowOf(app.activity);
        AppLauncher.reset();
        PlayerObserver observer = new PlayerObserver(app.fragment(), 0);
        // The first list offers a newer version only under another package id, and version 12 for
        // this one, which must not count as newer; the second offers version 99 whose minSdk is
        // above the running SDK.
        observer.onChanged(new PlayerResult<>(1, Arrays.asList(
                update("tv.fennovio.launcher", 99, 1), update("tv.fennovio.android", 12, 1)), null));
        observer.onChanged(new PlayerResult<>(1, Arrays.asList(
                update("tv.fennovio.android", 99, Build.VERSION.SDK_INT + 1)), null));
        assertNull(shadow.getNextStartedActivity());

        // The server's list has tv.fennovio.android with versionCode 13.
        new ViewModelProvider(app.fragment()).get(TVViewModel.class).refreshUpdates(false);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        assertTrue(app.waitUntil(() -> shadow.peekNextStartedActivity() != null, 5000));
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ApiServer.startShared() + "/firmware/fennovio.apk", intent.getDataString());
    }

    private static UpdateInfo update(String id, int version, int minSdk) {
        // The single-quoted JSON is accepted because Gson's fromJson parses leniently.
        String json = String.format("{'id':'%s','versionCode':%d,'minSdk':%d,'url':'http://x/'}", id, version, minSdk);
        return new Gson().fromJson(json, UpdateInfo.class);
    }
}
