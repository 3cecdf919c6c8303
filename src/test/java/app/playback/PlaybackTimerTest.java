/*
 * Checks that a PlaybackTimer reports zero for duration, position and updatePosition when it holds
 * a program whose guide entry runs from 1000 to 4600 but no player has ever been set.
 */
package app.playback;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.tvguide.EpgItem;
import app.tvguide.PlaybackState;

public class PlaybackTimerTest {

    @Test
    public void withoutPlayerEverythingIsZero() {
        PlaybackState program = new PlaybackState();
        program.setEpg(new EpgItem(1000L, 4600L, "News", null));
        PlaybackTimer timer = new PlaybackTimer();
        timer.setProgram(program);
        assertEquals(0L, timer.getDuration());
        assertEquals(0L, timer.getPosition());
        assertEquals(0L, timer.updatePosition());
    }
}
