/*
 * Replays a scripted session on the app and prints its screen as text. It launches without
 * clearing stored state, waits for a first stream and then for a channel stream. For each token of
 * the keys property it then either pumps virtual time or presses a key and pumps 600 ms, and it
 * calls print after every step. At the end it draws the decor view into a PNG.
 */
package tv.fennovio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import tv.fennovio.player.view.PlayerView;

/**
 * The README's start command: runs the app in its host, Robolectric, feeds it the keys given in
 * -Dkeys (names of KeyEvent.KEYCODE_*, e.g. "OK DPAD_DOWN CHANNEL_UP 2 wait:1500"; OK is DPAD_CENTER,
 * a bare "wait" is 2 s) and prints what the screen shows after the start and after each step.
 * The screen is written to app/target/screen.png at the end. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Passing false keeps the database, repository and preferences, so a run picks up whatever
        // an earlier run stored, such as the last channel.
        AppDriver app = AppDriver.launch(false);
        app.waitUntil(() -> app.streamUri() != null, 15000);
        print(app, "start");
        // The first wait accepts any stream; this one waits for a "/stream/" URI, which start()
        // also treats as the end of the promo. Neither result is checked, so a timeout still
        // prints.
        app.waitUntil(() -> app.streamUri() != null && app.streamUri().contains("/stream/"), 20000);
        app.pump(1500);
        print(app, "promo");
        String keys = System.getProperty("keys", "").trim();
        // Splits on runs of spaces or commas. The empty check matters because splitting "" gives
        // one empty token, which would be pressed as a key named "".
        for (String key : keys.isEmpty() ? new String[0] : keys.split("[\\s,]+")) {
            if (key.startsWith("wait")) {
                // "wait:1500".substring(5) is "1500", so the 5 skips exactly "wait:". A token
                // starting with wait but without a colon pumps 2000 ms.
                app.pump(key.contains(":") ? Long.parseLong(key.substring(5)) : 2000);
            } else {
                String name = key.equals("OK") ? "DPAD_CENTER" : key;
                app.press(KeyEvent.keyCodeFromString("KEYCODE_" + name));
                app.pump(600);
            }
            print(app, key);
        }
        View root = app.activity.getWindow().getDecorView();
        // Math.max keeps both sides at least 1, because createBitmap throws for a zero width or
        // height, as a window that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void print(AppDriver app, String step) {
        StringBuilder out = new StringBuilder("==== after " + step + " ====\n");
        out.append("title: ").append(app.text(R.id.title_epg)).append('\n');
        out.append("stream: ").append(app.streamUri()).append('\n');
        if (app.visible(R.id.overlayInfoView)) {
            out.append("info: ").append(app.text(R.id.overlayInfoTextView)).append('\n');
        }
        if (app.visible(R.id.overlayChannelTextView)) {
            out.append("number: ").append(app.text(R.id.overlayChannelTextView)).append('\n');
        }
        if (app.visible(R.id.overlayContainer)) {
            out.append("overlay: ").append(app.text(R.id.epgHeader)).append('\n');
            out.append(" channels:\n").append(app.rows(R.id.listChannels, 2131362045));
            out.append(" programs:\n").append(app.rows(R.id.listEpg, 2131362045));
            out.append(" days:\n").append(app.rows(R.id.listDate, 2131361886));
            View focus = app.fragment().requireView().findFocus();
            out.append(" focus: ").append(focus == null ? "none" : app.activity.getResources().getResourceEntryName(focus.getId())).append('\n');
        }
        PlayerView playerView = (PlayerView) app.find(R.id.playerView);
        // The mode is read by reflection from the content frame's field named mode, the same value
        // AspectRatioTest checks.
        out.append("aspect mode: ").append((int) ReflectionHelpers.getField(playerView.getContentFrame(), "mode")).append('\n');
        if (playerView.isControllerVisible()) {
            out.append("controller shown\n");
        }
        String toast = app.latestToast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        if (app.activity.isFinishing()) {
            out.append("activity finished\n");
        }
        System.out.print(out);
    }
}
