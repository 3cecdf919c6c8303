/*
 * Gives subclasses a settable millisecond timestamp and treats them as expired once three or more
 * whole hours have passed since it; at 2 h 59 min they are still fresh.
 */
package app.tvguide;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class Timestamped {
    private long timestamp;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public boolean isExpired() {
        return TimeUnit.MILLISECONDS.toHours(new Date().getTime() - timestamp) >= 3;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
