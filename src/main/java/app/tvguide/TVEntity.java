/*
 * Wraps the channel list read from the JSON key "channels", and bases equality, hashing and text
 * form on that list alone.
 */
package app.tvguide;

import com.google.gson.annotations.SerializedName;
import text.StringHelper;
import java.util.ArrayList;
import java.util.List;
import runtime.Checks;

public final class TVEntity extends ApiModel {

    @SerializedName("channels")
    private final List<TVChannel> channels;

    public final List<TVChannel> getChannels() {
        return this.channels;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof TVEntity))
            return false;
        TVEntity that = (TVEntity) other;
        if (!Checks.areEqual(this.channels, that.channels))
            return false;
        return true;
    }

    public int hashCode() {
        return this.channels.hashCode();
    }

    public String toString() {
        return StringHelper.builder("TVEntity(channels=").append(this.channels).append(')').toString();
    }

    public TVEntity() {
        // The empty starting list means a reply without "channels" gives an empty list instead of
        // null.
        this.channels = new ArrayList<>();
    }
}
