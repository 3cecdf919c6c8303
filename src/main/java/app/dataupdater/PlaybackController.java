/*
 * Owns one ExoPlayer instance for a PlaybackView, creating it on start and releasing it on stop;
 * SDK 23 and below use the startIfLegacy/stopIfLegacy pair, and newer SDKs use
 * startIfModern/stopIfModern. A view must be attached before prepareSource, which picks an HLS or
 * progressive source from the view's URI, reads through the cache-backed factory and resumes from
 * any saved position. An inner listener turns player events into view callbacks for state, errors,
 * display scale and unsupported-track toasts. The current player is also published through
 * LiveData for observers.
 */
package app.dataupdater;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import kotlin.jvm.internal.Intrinsics;

import tv.fennovio.R;
import tv.fennovio.FennovioApp;

public final class PlaybackController {
    /**
     * Index from 0 to 7 that advanceCycle wraps back to 0 and forwards to the view.
     */
    private int cycle;
    /**
     * 60 for HLS sources and 1800 for progressive ones, set in prepareSource and read through
     * getDelaySeconds.
     */
    private int delaySeconds;
    private final DataSource.Factory dataSourceFactory;
    /**
     * Display scale last computed in onVideoSizeChanged; it is 0 until the first video size
     * arrives.
     */
    private float scale;
    private DebugTextViewHelper debugViewHelper;
    private PlaybackEventListener listener;
    private AnalyticsListener logger;
    /**
     * Saved position in milliseconds; C.TIME_UNSET until savePosition runs, and again after
     * resetPosition(true).
     */
    private long position;
    private final MutableLiveData<Player> playerLiveData;
    private SimpleExoPlayer player;
    /**
     * Last track group array seen in onTracksChanged, compared by identity so the support check
     * runs once per new array; initPlayer clears it.
     */
    private TrackGroupArray trackGroups;
    private DefaultTrackSelector trackSelector;
    private final DefaultTrackSelector.Parameters trackSelectionParameters;
    private PlaybackView view;
    /**
     * -1 means no position is saved; prepareSource seeks only when this differs from -1.
     */
    private int windowIndex = -1;

    /**
     * Registered as both player and video listener on the one player; the empty overrides are
     * events the controller ignores.
     */
    private final class PlaybackEventListener implements Player.EventListener, VideoListener {
        public void onIsPlayingChanged(boolean isPlaying) {
        }

        public void onLoadingChanged(boolean isLoading) {
        }

        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        public void onPlaybackSuppressionReasonChanged(int reason) {
        }

        public void onRenderedFirstFrame() {
        }

        public void onRepeatModeChanged(int repeatMode) {
        }

        public void onSeekProcessed() {
        }

        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        public void onSurfaceSizeChanged(int width, int height) {
        }

        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        /**
         * On STATE_ENDED the view gets onPlaybackEnded first, then the general onPlayStateChanged
         * that every state change reaches.
         */
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            PlaybackView view;
            if (playbackState == Player.STATE_ENDED && (view = getView(PlaybackController.this)) != null) {
                view.onPlaybackEnded();
            }
            PlaybackView view2 = getView(PlaybackController.this);
            if (view2 != null) {
                view2.onPlayStateChanged(playWhenReady, playbackState);
            }
        }

        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Small videos are measured against a 720x576 frame
            float frameHeight = height < 500 ? 576.0f : (float) height;
            float frameWidth = width < 700 ? 720.0f : (float) width;
            // Any small side forces the ratio 720/576 = 1.25 and ignores the reported pixel ratio;
            // for example 640x360 uses a 720x576 frame and gets scale (720 × 1.25) / 576 = 1.5625.
            float ratio = height < 500 || width < 700 ? frameWidth / frameHeight : pixelWidthHeightRatio;
            float newScale = 1.0f;
            // A zero width or height keeps the scale at 1.0; 1920x1080 with pixel ratio 1.0 gives
            // 1920 / 1080 ≈ 1.78.
            if (!(height == 0 || width == 0)) {
                newScale = (frameWidth * ratio) / frameHeight;
            }
            // The scale is stored before the view is told, so getScale returns the new value even
            // when no view is attached.
            setScale(PlaybackController.this, newScale);
            PlaybackView view = getView(PlaybackController.this);
            if (view != null) {
                view.setScale(getScale(PlaybackController.this));
            }
        }

        /**
         * Errors are only passed on to the view; the controller does not release or re-prepare the
         * player here.
         */
        public void onPlayerError(ExoPlaybackException exoPlaybackException) {
            PlaybackView view = getView(PlaybackController.this);
            if (view != null) {
                view.onPlayerError(exoPlaybackException);
            }
        }

        public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = null;
            // Identity check on the array object: repeated callbacks with the same array skip the
            // support check and the toasts.
            if (trackGroupArray != getTrackGroups(PlaybackController.this)) {
                DefaultTrackSelector trackSelector = getTrackSelector(PlaybackController.this);
                if (trackSelector != null) {
                    mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                }
                if (mappedTrackInfo != null) {
                    // Track type 2 is video, 1 is audio; support 1 means unsupported tracks
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        FennovioApp companion = FennovioApp.companion;
                        FennovioApp.showToast(R.string.UnsupportedVideo);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        FennovioApp companion2 = FennovioApp.companion;
                        FennovioApp.showToast(R.string.UnsupportedAudio);
                    }
                }
                PlaybackController.setTrackGroups(PlaybackController.this, trackGroupArray);
            }
            // Runs on every callback, even when the track groups are unchanged.
            SimpleExoPlayer player = getPlayer(PlaybackController.this);
            if (player != null) {
                PlaybackView view = getView(PlaybackController.this);
                if (view != null) {
                    view.setWindowIndex(player.getCurrentWindowIndex());
                }
            }
        }

        /**
         * Acts only when the player currently reports a playback error.
         */
        public void onPositionDiscontinuity(int reason) {
            SimpleExoPlayer player = getPlayer(PlaybackController.this);
            if (player != null && player.getPlaybackError() != null) {
                PlaybackController.readPlaybackState(PlaybackController.this);
            }
        }
    }

    /**
     * These static accessors let the inner listener read and write the controller's private
     * fields.
     */
    public static final PlaybackView getView(PlaybackController playbackController) {
        return playbackController.view;
    }

    // Reads the player state without keeping the results
    public static final void readPlaybackState(PlaybackController playbackController) {
        SimpleExoPlayer exoPlayer = playbackController.player;
        if (exoPlayer != null) {
            exoPlayer.getPlayWhenReady();
            exoPlayer.getCurrentWindowIndex();
            Math.max(0L, exoPlayer.getCurrentPosition());
        }
    }

    public static final DefaultTrackSelector getTrackSelector(PlaybackController playbackController) {
        return playbackController.trackSelector;
    }

    public static final void setTrackGroups(PlaybackController playbackController, TrackGroupArray trackGroupArray) {
        playbackController.trackGroups = trackGroupArray;
    }

    public static final TrackGroupArray getTrackGroups(PlaybackController playbackController) {
        return playbackController.trackGroups;
    }

    public static final SimpleExoPlayer getPlayer(PlaybackController playbackController) {
        return playbackController.player;
    }

    public static final float getScale(PlaybackController playbackController) {
        return playbackController.scale;
    }

    public static final void setScale(PlaybackController playbackController, float scale) {
        playbackController.scale = scale;
    }

    /**
     * Building a controller asks CacheProvider for a factory, which creates the shared cache on
     * first use, so every controller reads through the same cache.
     */
    public PlaybackController() {
        DataSource.Factory createDataSourceFactory = CacheProvider.instance.createDataSourceFactory();
        this.dataSourceFactory = createDataSourceFactory;
        this.position = C.TIME_UNSET;
        this.listener = new PlaybackEventListener();
        // Default selector parameters, applied to each selector that initPlayer builds.
        this.trackSelectionParameters = new DefaultTrackSelector.ParametersBuilder().build();
        this.playerLiveData = new MutableLiveData<>();
        this.delaySeconds = 60;
    }

    /**
     * Builds a player only when none exists; otherwise it reuses the current one, turns
     * play-when-ready back on and republishes it. The debug helper writes player statistics into
     * the view's subtitle TextView.
     */
    private final void initPlayer(PlaybackView playbackView) {
        if (this.player == null) {
            Activity activity = playbackView.getActivity();
            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(activity);
            DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(factory);
            defaultTrackSelector.setParameters(this.trackSelectionParameters);
            this.trackSelector = defaultTrackSelector;
            this.logger = new EventLogger(this.trackSelector);
            // Cleared so the first onTracksChanged from the new player runs the support check.
            this.trackGroups = null;
            SimpleExoPlayer newInstance = new SimpleExoPlayer.Builder(activity, defaultRenderersFactory).setTrackSelector(this.trackSelector).build();
            newInstance.addListener(listener);
            newInstance.addVideoListener(listener);
            newInstance.setPlayWhenReady(true);
            newInstance.addAnalyticsListener(this.logger);
            this.player = newInstance;
            DebugTextViewHelper debugViewHelper2 = new DebugTextViewHelper(newInstance, playbackView.getSubtitleView());
            debugViewHelper2.start();
            debugViewHelper = debugViewHelper2;
        }
        SimpleExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
        // LiveData.setValue must run on the main thread, so initPlayer and the start methods must
        // be called there.
        this.playerLiveData.setValue(this.player);
    }

    /**
     * Tears down in order: stops the debug helper, lets the view release its resources, detaches
     * listeners, stops and releases the player, then drops the player, selector and view. After
     * this, a start call is needed before prepareSource does anything.
     */
    private final void releasePlayer() {
        DebugTextViewHelper debugViewHelper2 = this.debugViewHelper;
        if (debugViewHelper2 != null) {
            debugViewHelper2.stop();
        }
        this.debugViewHelper = null;
        PlaybackView playbackView = this.view;
        if (playbackView != null) {
            playbackView.releaseView();
        }
        SimpleExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.removeListener(listener);
            exoPlayer.removeVideoListener(listener);
            exoPlayer.removeVideoListener(listener);
            exoPlayer.stop();
            exoPlayer.release();
        }
        this.player = null;
        this.trackSelector = null;
        this.view = null;
    }

    /**
     * Negative positions are clamped to 0; the window index is kept so that prepareSource knows a
     * position was saved.
     */
    private final void savePosition() {
        SimpleExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            this.position = Math.max(0, exoPlayer.getCurrentPosition());
            this.windowIndex = exoPlayer.getCurrentWindowIndex();
        }
    }

    public final int getDelaySeconds() {
        return this.delaySeconds;
    }

    public final LiveData<Player> getPlayerLiveData() {
        return this.playerLiveData;
    }

    /**
     * Save must come before release, because release drops the player that holds the position.
     */
    public final void stopIfLegacy() {
        if (Util.SDK_INT <= 23) {
            savePosition();
            releasePlayer();
        }
    }

    /**
     * Always stores the view; on SDKs above 23 it still builds a player when none exists, so a
     * controller without a player gets one from either start path.
     */
    public final void startIfLegacy(PlaybackView playbackView) {
        this.view = playbackView;
        if (Util.SDK_INT <= 23 || this.player == null) {
            initPlayer(playbackView);
        }
    }

    public final void startIfModern(PlaybackView playbackView) {
        this.view = playbackView;
        if (Util.SDK_INT > 23) {
            initPlayer(playbackView);
        }
    }

    /**
     * Counterpart of startIfModern for SDKs above 23, saving the position before the player is
     * released.
     */
    public final void stopIfModern() {
        if (Util.SDK_INT > 23) {
            savePosition();
            releasePlayer();
        }
    }

    /**
     * Bit 2 of flags forces resetPosition to false, so prepareSource() never resets. Does nothing
     * without a player, and the Kotlin non-null check throws if no view is attached.
     */
    public static void prepareSource$default(PlaybackController playbackController, String sourceUrl, boolean resetPosition, int flags) {
        if ((flags & 2) != 0) {
            resetPosition = false;
        }
        SimpleExoPlayer exoPlayer = playbackController.player;
        if (exoPlayer != null) {
            PlaybackView playbackView = playbackController.view;
            Intrinsics.checkNotNull(playbackView);
            Uri sourceUri = playbackView.getSourceUri();
            DataSource.Factory dataSourceFactory2 = playbackController.dataSourceFactory;
            int inferContentType;
            // The type is inferred from the URI path's extension; for example, a path ending in
            // .m3u8 is treated as HLS.
            if (TextUtils.isEmpty(null)) {
                String path = sourceUri.getPath();
                if (path == null) {
                    // A Uri without a path is treated as C.TYPE_OTHER, which means a progressive
                    // stream.
                    inferContentType = C.TYPE_OTHER;
                } else {
                    inferContentType = Util.inferContentType(path);
                }
            } else {
                inferContentType = Util.inferContentType(".".concat(String.valueOf((String) null)));
            }
            MediaSource mediaSource;
            // Util.inferContentType: 2 is HLS and C.TYPE_OTHER (4 since ExoPlayer 2.14) is other.
            // DASH (0), SmoothStreaming (1) and RTSP (3) throw.
            if (inferContentType != C.TYPE_HLS) {
                if (inferContentType != C.TYPE_OTHER) {
                    throw new IllegalStateException("Unsupported type!");
                }
                // Progressive streams get the 1800-second delay, and their TS extractor is asked
                // to detect access units itself.
                playbackController.delaySeconds = 1800;
                DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
                defaultExtractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory2, defaultExtractorsFactory).createMediaSource(sourceUri);
            } else {
                playbackController.delaySeconds = 60;
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory2).createMediaSource(sourceUri);
                Intrinsics.checkNotNullExpressionValue(mediaSource, "{\n                delay …Source(uri)\n            }");
            }
            // A saved window index means a saved position; unless resetPosition is set, the player
            // seeks to window 0 at that position.
            boolean hasStartPosition = false;
            if (playbackController.windowIndex != -1) {
                hasStartPosition = true;
            }
            if (hasStartPosition && !resetPosition) {
                exoPlayer.seekTo(0, playbackController.position);
            }
            boolean resetToDefault = !hasStartPosition;
            // The second argument resets the position only when nothing was saved, so a seek done
            // above is kept; the third keeps the player's state.
            exoPlayer.prepare(mediaSource, resetToDefault, false);
        }
    }

    /**
     * With true, clears the saved position so the next prepareSource starts from the default;
     * false changes nothing.
     */
    public final void resetPosition(boolean reset) {
        if (reset) {
            this.position = C.TIME_UNSET;
            this.windowIndex = -1;
        }
    }

    /**
     * Counts 0 to 7 and then wraps, for example from 7 to 0, and tells any attached view the new
     * value.
     */
    public final void advanceCycle() {
        int cycle2 = this.cycle + 1;
        if (cycle2 >= 8) {
            cycle2 = 0;
        }
        this.cycle = cycle2;
        PlaybackView playbackView = this.view;
        if (playbackView != null) {
            playbackView.setCycle(cycle2);
        }
    }

    /**
     * Passes no URL and flag 2, so the source always comes from the view and resetPosition is
     * false.
     */
    public final void prepareSource() {
        prepareSource$default(this, null, false, 2);
    }

    /**
     * Stores the value as given and does not notify the view; advanceCycle later counts on from
     * whatever is stored.
     */
    public final void setCycle(int i) {
        this.cycle = i;
    }
}
