package tv.fennovio.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.Player;

import app.playback.PlaybackTimer;
import app.tvguide.EpgItem;
import app.tvguide.PlaybackState;

/**
 * The player screen's video view: an AspectRatioLayout with the video surface, a buffering
 * indicator and the PlayerController bar. It also keeps the seek session for archive playback
 * and reports the end of the current program to the listener.
 */
public class PlayerView extends FrameLayout {
    private static final long PROGRAM_CHECK_INTERVAL_MS = 1000L;
    private static final int MATCH = LayoutParams.MATCH_PARENT;
    private static final int WRAP = LayoutParams.WRAP_CONTENT;

    private final PlaybackTimer timer = new PlaybackTimer();
    private final AspectRatioLayout contentFrame;
    private final SurfaceView surfaceView;
    private final ProgressBar bufferingView;
    private final PlayerController controller;
    private final Runnable programCheck = this::checkProgramEnd;

    private PlayerController.Listener listener;
    private Player player;
    private boolean showingAd;
    private boolean seeking;
    private long seekOffset;
    private long seekStartPosition;
    private long seekDelta;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new AspectRatioLayout(context, null);
        surfaceView = new SurfaceView(context);
        contentFrame.addView(surfaceView, new LayoutParams(MATCH, MATCH, Gravity.CENTER));
        addView(contentFrame, new LayoutParams(MATCH, MATCH, Gravity.CENTER));

        bufferingView = new ProgressBar(context);
        bufferingView.setIndeterminate(true);
        bufferingView.setVisibility(GONE);
        addView(bufferingView, new LayoutParams(WRAP, WRAP, Gravity.CENTER));

        controller = new PlayerController(context, timer);
        addView(controller, new LayoutParams(MATCH, WRAP, Gravity.BOTTOM));
    }

    public AspectRatioLayout getContentFrame() { return contentFrame; }

    public boolean getShowingAd() { return showingAd; }

    /** While an ad plays there is no seeking and no controller. */
    public void setShowingAd(boolean showingAd) {
        this.showingAd = showingAd;
        if (showingAd) {
            seeking = false;
            controller.hide();
        }
    }

    public void setCallback(PlayerController.Listener l) {
        listener = l;
        controller.setListener(l);
    }

    /** Keeps the player for the timer and moves the video surface to it. */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null && this.player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
            this.player.clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        timer.setPlayer(player);
        if (player != null && player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
            player.setVideoSurfaceView(surfaceView);
        }
        controller.refresh();
    }

    public void setPlaybackState(PlaybackState s) {
        timer.setProgram(s);
        controller.refresh();
    }

    /** The program set last, or an empty state when none was set yet. */
    public PlaybackState getPlaybackState() {
        PlaybackState program = timer.getProgram();
        return program != null ? program : new PlaybackState();
    }

    /** 1 shows the buffering indicator, 0 hides it. */
    public void setShowBuffering(int mode) {
        bufferingView.setVisibility(mode == 1 ? VISIBLE : GONE);
    }

    public void hideController() { controller.hide(); }

    public boolean isControllerVisible() { return controller.isVisible(); }

    /** Adds deltaMs to the seek session (opened at the current position) and reports the total. */
    public void seekBy(long deltaMs) {
        if (showingAd || listener == null || !listener.isSeekEnabled()) {
            return;
        }
        if (!seeking) {
            seeking = true;
            seekOffset = timer.updatePosition();
            seekStartPosition = timer.getPosition();
            seekDelta = 0L;
        }
        seekDelta += deltaMs;
        listener.onSeekDelta(seekDelta, seekStartPosition, timer.getDuration());
    }

    /** Ends the seek session; getSeekOffset() still returns its start. */
    public void stopSeek() { seeking = false; }

    /** GMT seconds at the start of the last seek session. */
    public long getSeekOffset() { return seekOffset; }

    /**
     * Key handling while the overlay is open: passes the key to the parent's focused view and
     * moves focus for unhandled arrow keys, as the window would.
     */
    public boolean handleOverlayKey(KeyEvent e) {
        ViewParent parent = getParent();
        if (parent instanceof View && ((View) parent).dispatchKeyEvent(e)) {
            return true;
        }
        int direction = focusDirection(e.getKeyCode());
        View focused = getRootView().findFocus();
        if (direction != 0 && focused != null && e.getAction() == KeyEvent.ACTION_DOWN) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        return direction != 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        int code = e.getKeyCode();
        boolean down = e.getAction() == KeyEvent.ACTION_DOWN;
        boolean upDownMenu = code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN
                || code == KeyEvent.KEYCODE_MENU;
        if (!controller.isVisible()) {
            if (showingAd || !upDownMenu) {
                return super.dispatchKeyEvent(e);
            }
            if (down) {
                controller.show();
            }
            return true;
        }
        if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (down) {
                moveControllerFocus(code == KeyEvent.KEYCODE_DPAD_LEFT);
            }
        } else if (code == KeyEvent.KEYCODE_MEDIA_REWIND || code == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            if (down) {
                seekBy(code == KeyEvent.KEYCODE_MEDIA_REWIND ? -60000L : 60000L);
            }
        } else if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
            // The focused button clicks on key up; in a tree not laid out yet the event does not
            // reach it, so the click is made here.
            if (!super.dispatchKeyEvent(e) && e.getAction() == KeyEvent.ACTION_UP && !e.isCanceled()) {
                View focused = controller.findFocus();
                if (focused != null) {
                    focused.performClick();
                }
            }
        } else if (!upDownMenu) {
            return super.dispatchKeyEvent(e);
        }
        // Every handled key restarts the auto-hide, unless the key closed the controller.
        if (controller.isVisible()) {
            controller.show();
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(programCheck);
        postDelayed(programCheck, PROGRAM_CHECK_INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(programCheck);
        controller.hide();
        super.onDetachedFromWindow();
    }

    /**
     * Every second: reports the program as changed while the time is past its end (or no program
     * is known yet), until the listener has set the one that is on.
     */
    private void checkProgramEnd() {
        postDelayed(programCheck, PROGRAM_CHECK_INTERVAL_MS);
        PlaybackState program = timer.getProgram();
        if (program == null || showingAd) {
            return;
        }
        EpgItem epg = program.getEpg();
        long gmtNow = timer.updatePosition();
        if (listener == null || epg == null || gmtNow < epg.getEnded()) {
            return;
        }
        listener.onProgramChanged(program);
    }

    private void moveControllerFocus(boolean left) {
        View focused = controller.findFocus();
        if (focused == null) {
            controller.show();
            return;
        }
        int id = left ? focused.getNextFocusLeftId() : focused.getNextFocusRightId();
        View next = id == View.NO_ID ? null : controller.findViewById(id);
        if (next != null) {
            next.requestFocus(left ? FOCUS_LEFT : FOCUS_RIGHT);
        }
    }

    private static int focusDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return FOCUS_RIGHT;
            default: return 0;
        }
    }
}
