package app.playback;

import app.support.MiscUtilsKt;
import app.time.Clock;
import app.tvguide.PlaybackState;
import p0.C_2;
import y1.Intrinsics;

/**
 * Derives duration and position in milliseconds from the current program's EPG times. Every getter
 * returns 0 until both a player and a program are set.
 */
public final class PlaybackTimer {
    private C_2 player;
    private PlaybackState program;

    public final PlaybackState getProgram() {
        return this.program;
    }

    public final void setPlayer(C_2 player) {
        this.player = player;
    }

    public final void setProgram(PlaybackState programState) {
        this.program = programState;
    }

    public final long getDuration() {
        C_2 player = this.player;
        if (player == null) {
            return 0;
        }

        PlaybackState playbackState = this.program;
        if (playbackState != null) {
            Intrinsics.c(playbackState);
            // Length is ended minus started passed through toMillis. For example, started 1000 and
            // ended 4600 gives toMillis(3600).
            return MiscUtilsKt.toMillis(playbackState.getEpg().getEnded() - playbackState.getEpg().getStarted());
        }
        return 0;
    }

    public final long getPosition() {
        C_2 player = this.player;
        if (player == null) {
            return 0;
        }

        PlaybackState playbackState = this.program;
        if (playbackState != null) {
            Intrinsics.c(playbackState);
            // For a live program, position is wall-clock time since the program start and does not
            // depend on the player.
            if (playbackState.isLive()) {
                return MiscUtilsKt.toMillis(Clock.now() - playbackState.getEpg().getStarted());
            } else {
                long gmtNow = playbackState.getPosition();
                long started = playbackState.getEpg().getStarted();
                C_2 player2 = this.player;
                Intrinsics.c(player2);
                // The player's z() is added as it is here, while updatePosition converts it with
                // toSeconds first.
                return player2.z() + MiscUtilsKt.toMillis(gmtNow - started);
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
            Intrinsics.c(playbackState);
            long gmtNow = playbackState.isLive() ? Clock.now() : playbackState.getPosition() + MiscUtilsKt.toSeconds(player.z());
            playbackState.setGmtNow(gmtNow);
            return gmtNow;
        }
        return 0;
    }
}
