package tv.fennovio;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.repository.TvRepository;
import stubs.api.ApiServer;
import tv.fennovio.storage.AppDatabase;
import tv.fennovio.player.fragment.PlayerFragment;

/**
 * Runs the app in Robolectric as the README's start command does, against the API stand-in, and
 * reads what the screen shows. Virtual time advances in small steps while the network and
 * database threads get real time to answer.
 */
public final class AppDriver {
    public final ActivityController<PlayerActivity> controller;
    public final PlayerActivity activity;

    private AppDriver(ActivityController<PlayerActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * Starts the server (once per JVM) and the app as a fresh install would (no database, no stored
     * channel), and waits until the promo is over and a channel's stream is handed to the player.
     */
    public static AppDriver start() {
        AppDriver driver = launch(true);
        driver.waitUntil(() -> driver.streamUri() != null && driver.streamUri().contains("/stream/"), 20000);
        return driver;
    }

    /** Starts PlayerActivity; fresh drops what an earlier test left in the process-wide singletons. */
    public static AppDriver launch(boolean fresh) {
        ApiServer.startShared();
        if (fresh) {
            AppDatabase.Companion.setInstance(null);
            TvRepository.Companion.setInstance(null);
            FennovioApp.getPrefs().edit().clear().commit();
        }
        return new AppDriver(Robolectric.buildActivity(PlayerActivity.class).setup());
    }

    /** Advances virtual time by millis, giving background threads real time in between. */
    public void pump(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps until the condition holds, at most limit virtual milliseconds; returns whether it held. */
    public boolean waitUntil(BooleanSupplier condition, long limit) {
        for (long done = 0; done < limit; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    public void press(int keyCode) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public PlayerFragment fragment() {
        return (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(2131362065);
    }

    public View find(int id) {
        return fragment().requireView().findViewById(id);
    }

    public String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    public boolean visible(int id) {
        return find(id).getVisibility() == View.VISIBLE;
    }

    public Player player() {
        return fragment().getPlayerHolder().getPlayerLiveData().getValue();
    }

    /** The URI of the media item the player was handed last, or null. */
    public String streamUri() {
        Player player = player();
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        if (item == null || item.playbackProperties == null) {
            return null;
        }
        Uri uri = item.playbackProperties.uri;
        return uri.toString();
    }

    /** The rows of a list as their texts joined, the selected one marked with '>'. */
    public String rows(int listId, int textId) {
        RecyclerView list = (RecyclerView) find(listId);
        StringBuilder out = new StringBuilder();
        int selected = ((androidx.leanback.widget.BaseGridView) list).getSelectedPosition();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getChildAdapterPosition(row);
            TextView text = row.findViewById(textId);
            TextView start = row.findViewById(2131362088);
            out.append(position == selected ? "  > " : "    ");
            if (start != null) {
                out.append(start.getText()).append(' ');
            }
            out.append(text.getText().toString().replace('\n', ' '));
            View icon = row.findViewById(2131362071);
            if (icon != null && icon.getVisibility() == View.VISIBLE) {
                int res = shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
                out.append(res == R.drawable.ic_live ? "  [live]" : "  [archive]");
            }
            out.append('\n');
        }
        return out.toString();
    }

    public String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
