/*
 * A base fragment that ties a PlaybackController to the fragment lifecycle and exposes the hosting
 * PlayerActivity as the playback view's activity and context. The controller is created in
 * onCreate. Start and stop are then forwarded to the controller's Modern methods, and resume and
 * pause to its Legacy ones. A view cache is emptied when the view is destroyed.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import app.dataupdater.PlaybackController;
import app.dataupdater.PlaybackView;

import kotlin.UninitializedPropertyAccessException;

import tv.fennovio.PlayerActivity;

public abstract class PlayerHostFragment extends Fragment implements PlaybackView {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public PlaybackController playerHolder;

    public PlayerHostFragment() {
        super();
    }

    public void clearViews() {
        this.viewCache.clear();
    }

    /**
     * Throws before onCreate has assigned the controller, so every lifecycle hook below depends on
     * onCreate having run first.
     */
    public final PlaybackController getPlayerHolder() {
        PlaybackController playbackController = this.playerHolder;
        if (playbackController == null) {
            throw new UninitializedPropertyAccessException("lateinit property playerHolder has not been initialized");
        }

        return playbackController;
    }

    @Override
    public Activity playerActivity() {
        // requireActivity throws when the fragment is detached, and the cast fails if the host is
        // not a PlayerActivity.
        return (PlayerActivity) this.requireActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getPlayerHolder().stopIfLegacy();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getPlayerHolder().startIfLegacy(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.getPlayerHolder().startIfModern(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getPlayerHolder().stopIfModern();
    }

    @Override
    public Context playerContext() {
        // Same activity as playerActivity, exposed as a Context.
        return (PlayerActivity) this.requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new controller is made per fragment instance, so a recreated fragment starts with a
        // fresh one.
        this.playerHolder = new PlaybackController();
    }
}
