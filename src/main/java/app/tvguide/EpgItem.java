/*
 * Describes one programme slot with start and end times, a title, an optional description and the
 * channel it belongs to. It is stored in the "programs" table and filled from JSON. The row key is
 * the pair of channel id and start time, so one channel cannot hold two rows starting at the same
 * instant. Equality and hashing use only start, end, title and description, leaving out the
 * channel id and the inherited timestamp.
 */
package app.tvguide;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.google.gson.annotations.SerializedName;
import text.StringHelper;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import runtime.Checks;

@Entity(tableName = "programs", primaryKeys = {"channelId", "started"})
public final class EpgItem extends Timestamped {
    @SerializedName("started")
    private final long started;
    @SerializedName("ended")
    private final long ended;
    @SerializedName("title")
    private final String title;
    @SerializedName("description")
    private final String description;
    @NonNull
    @SerializedName("channel_id")
    private String channelId;

    @Override
    public boolean isExpired() {
        // Counts whole hours since the timestamp, truncated. At 2 h 59 min the result is 2, so the
        // entry is still fresh; at exactly 3 h it counts as expired. A timestamp left at 0 is
        // expired.
        return TimeUnit.MILLISECONDS.toHours(new Date().getTime() - getTimestamp()) >= 3;
    }

    public final boolean isValid() {
        // An entry counts only when both times are non-zero and the title is not empty, so the
        // placeholder built by the no-argument constructor is invalid.
        return started != 0 && ended != 0 && title.length() > 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof EpgItem))
            return false;
        EpgItem that = (EpgItem) other;
        if (this.started != that.started)
            return false;
        if (this.ended != that.ended)
            return false;
        if (!Checks.areEqual(this.title, that.title))
            return false;
        if (!Checks.areEqual(this.description, that.description))
            return false;
        return true;
    }

    public final String getChannelId() {
        return this.channelId;
    }

    public final String getDescription() {
        return this.description;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order that equals checks them; a null description adds 0.
        int result = ((Long.valueOf(this.started).hashCode() * 31 + Long.valueOf(this.ended).hashCode()) * 31 + this.title.hashCode()) * 31;
        String description = this.description;
        return result + (description != null ? description.hashCode() : 0);
    }

    public final long getEnded() {
        return this.ended;
    }

    public final long getStarted() {
        return this.started;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setChannelId(String channelId) {
        Checks.checkNotNullParameter(channelId, "<set-?>");
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return StringHelper.builder("EpgItem(start=").append(this.started).append(", end=").append(this.ended).append(", title=").append(this.title).append(", description=").append(this.description).append(')').toString();
    }

    @Ignore
    public EpgItem() {
        // Hidden from Room, which builds rows through the four-argument constructor.
        this(0L, 0L, "", null);
    }

    public EpgItem(long started, long ended, String title, String description) {
        Checks.checkNotNullParameter(title, "title");
        // channelId is not a constructor argument; it stays empty until setChannelId assigns it.
        this.channelId = "";
        this.title = title;
        this.started = started;
        this.ended = ended;
        this.description = description;
    }
}
