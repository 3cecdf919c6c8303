/*
 * Turns the current program's EPG times, the clock and the player's position into a duration and a
 * position in milliseconds. It also records the current GMT time in seconds into the program
 * state. Both player and program must be set; while either is null, every method returns 0. Live
 * programs take their position from the clock, and other programs from the state's position plus
 * the player's offset.
 */
package app.playback;

import app.support.MiscUtilsKt;
import app.util.Clock;
import app.tvguide.PlaybackState;
import com.google.android.exoplayer2.Player;

public final class PlaybackTimer {
    private Player player;
    private PlaybackState program;

    public final PlaybackState getProgram() {
        return this.program;
    }

    public final void setPlayer(Player player) {
        this.player = player;
    }

    public final void setProgram(PlaybackState programState) {
        this.program = programState;
    }

    public final long getDuration() {
        Player player = this.player;
        if (player == null) {
            return 0;
        }

        PlaybackState playbackState = this.program;
        if (playbackState != null) {
            // Duration is the EPG length; for example, a program from 3600 to 5400 passes 1800
            // seconds to toMillis. Beyond the null check, the player is not consulted.
            return MiscUtilsKt.toMillis(playbackState.getEpg().getEnded() - playbackState.getEpg().getStarted());
        }
        return 0;
    }

    public final long getPosition() {
        Player player = this.player;
        if (player == null) {
            return 0;
        }

        PlaybackState playbackState = this.program;
        if (playbackState != null) {
            if (playbackState.isLive()) {
                // Live position is the time since the start: 600 seconds after started passes 600
                // to toMillis.
                return MiscUtilsKt.toMillis(Clock.nowSeconds() - playbackState.getEpg().getStarted());
            } else {
                long gmtNow = playbackState.getPosition();
                long started = playbackState.getEpg().getStarted();
                // The player's getCurrentPosition() is added as is here, while updatePosition
                // converts it with toSeconds first.
                return player.getCurrentPosition() + MiscUtilsKt.toMillis(gmtNow - started);
            }
        }
        return 0;
    }

    // Stores and returns the current GMT time in seconds: the clock for live programs,
    // otherwise the program position plus the player's offset.
    public final long updatePosition() {
        if (this.player == null) {
            return 0;
        }
        PlaybackState playbackState = this.program;
        if (playbackState != null) {
            long gmtNow = playbackState.isLive() ? Clock.nowSeconds() : playbackState.getPosition() + MiscUtilsKt.toSeconds(player.getCurrentPosition());
            // The value is written into the shared PlaybackState, so any other holder of that
            // state sees it.
            playbackState.setGmtNow(gmtNow);
            return gmtNow;
        }
        return 0;
    }
}
