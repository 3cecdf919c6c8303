/*
 * Runs one expiry check over both stored kinds, a TVChannel and an EpgItem, through their shared
 * Timestamped interface. It moves each one's timestamp back and asks isExpired.
 */
package app.tvguide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stored channels and programs are fresh for three hours. */
@RunWith(RobolectricTestRunner.class)
public class TimestampedTest {

    @Test
    public void channelsAndProgramsExpireAfterThreeHoursAndWithoutATimestamp() {
        for (Timestamped stored : new Timestamped[] {new TVChannel(), new EpgItem(0L, 0L, "", null)}) {
            // 179 minutes is one minute inside the three-hour limit, which leaves slack for the
            // time the test itself takes.
            stored.setTimestamp(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(179));
            assertFalse(stored.getClass().getSimpleName(), stored.isExpired());
            stored.setTimestamp(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3));
            assertTrue(stored.getClass().getSimpleName(), stored.isExpired());
            // Zero stands for a row that never got a timestamp, and such a row must count as
            // expired.
            stored.setTimestamp(0L);
            assertTrue(stored.getClass().getSimpleName(), stored.isExpired());
        }
    }
}
