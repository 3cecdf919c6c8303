/*
 * Callbacks and inputs the PlaybackController needs from its screen: it receives play-state, end,
 * error, scale, cycle and window updates, and it supplies the source URI, the activity and the
 * TextView used for debug output.
 */
package app.dataupdater;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface PlaybackView {
    void onPlayStateChanged(boolean playWhenReady, int playbackState);

    void onPlaybackEnded();

    void onPlayerError(ExoPlaybackException playerError);

    void setCycle(int cycle);

    void setScale(float scale);

    void setWindowIndex(int windowIndex);

    void releaseView();

    Uri getSourceUri();

    Activity getActivity();

    TextView getSubtitleView();

    Activity playerActivity();

    Context playerContext();
}
