/*
 * A base player screen that owns an InfoViewModel and turns its LiveData into overlay changes
 * through OverlayObserver instances registered in onCreate. Seek gestures from the player
 * controller become a persistent overlay showing the offset, the target time and the percent
 * progress. Each is followed by a seek on the view model and a delayed hide. Views are looked up
 * once and cached until the view is destroyed, and playback-state changes toggle the buffering
 * indicator.
 */
package app.player;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;

import java.util.LinkedHashMap;
import java.util.Map;

import app.format.TimeFormatter;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import tv.fennovio.R;
import tv.fennovio.player.view.PlayerController;
import tv.fennovio.player.view.PlayerView;

import app.viewmodel.InfoViewModel;
import app.viewmodel.OverlayMessage;

public abstract class PlayerScreenFragment extends PlayerHostFragment implements PlayerController.Listener {
    public static final int defaultTag = 0;
    /**
     * Shadows the parent's cache of the same name; clearViews is overridden so that this map is
     * the one emptied.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private final Lazy viewModelLazy;

    public PlayerScreenFragment() {
        super();
        final OwnerProvider ownerProducer = new OwnerProvider(this);
        // The view model lives in this fragment's own store, is made with a NewInstanceFactory,
        // and is built lazily on the first getViewModel call.
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(InfoViewModel.class), new ViewModelStoreProvider(ownerProducer), () -> this.getDefaultViewModelCreationExtras(), ViewModelInitializer.INSTANCE);
    }

    @Override
    public void clearViews() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view, or looks it up in the root view and caches a hit; a miss, or a call
     * before a view exists, returns null without caching.
     */
    public View findViewCached(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }

        return view;
    }

    public abstract boolean isSeekEnabled();

    protected final InfoViewModel getViewModel() {
        return (InfoViewModel)this.viewModelLazy.getValue();
    }

    public final void showOverlay(final String text, final long progress, final boolean persistent) {
        this.getViewModel().setInfo(new OverlayMessage(text, persistent, progress, false));
    }

    // mask bit 2 resets progress to 0, bit 4 resets persistent to false
    public static void showOverlayWithDefaults(PlayerScreenFragment fragment, String text, long progress, boolean persistent, int mask, Object unused) {
        // For example, mask 6 shows the text with progress 0 and a non-persistent overlay.
        fragment.showOverlay(text, (mask & 2) != 0 ? 0L : progress, (mask & 4) != 0 ? false : persistent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These observers use the fragment as lifecycle owner, so they outlive the view and are
        // removed only when the fragment itself is destroyed.
        this.getViewModel().getOverlayVisible().observe(this, new OverlayObserver(this, 0));
        this.getViewModel().getInfo().observe(this, new OverlayObserver(this, 1));
        this.getViewModel().getChannelInfo().observe(this, new OverlayObserver(this, 2));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    @Override
    public TextView getSubtitleView() {
        View view = this.findViewCached(R.id.debugTextView);
        return (TextView)view;
    }


    @Override
    public void onSeekDelta(long delta, long position, long duration) {
        // A zero duration is skipped, which also keeps the percent division below from dividing by
        // zero.
        if (duration != 0L) {
            if (this.isSeekEnabled()) {
                InfoViewModel viewModel = this.getViewModel();
                long progress = position + delta;
                String sign = delta > 0L ? "+" : "";
                String offset;
                // A target outside 0..duration drops the bracketed time.
                if (progress < 0L || progress > duration) {
                    offset = "";
                } else {
                    offset = " (" + TimeFormatter.formatDuration(progress) + ')';
                }

                // For example, position 60000, delta 30000 and duration 180000 give progress 90000
                // and 50 percent.
                this.showOverlay(sign + TimeFormatter.formatDuration(delta) + offset, progress * 100 / duration, true);
                viewModel.seek(delta);
                // Each seek re-shows the overlay and requests another delayed hide.
                this.getViewModel().hideDelayed(3000L, false);
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying, int playbackState) {
        // State 2 turns the buffering indicator on and 3 turns it off; other states leave it
        // unchanged.
        if (playbackState != 2) {
            if (playbackState == 3) {
                ((PlayerView)this.findViewCached(R.id.playerView)).setShowBuffering(0);
            }
        } else {
            ((PlayerView)this.findViewCached(R.id.playerView)).setShowBuffering(1);
        }
    }

    @Override
    public void releaseView() {
    }
}
