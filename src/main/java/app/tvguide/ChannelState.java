/*
 * Keeps the current channel list, the selected channel and a date as one mutable state holder. A
 * fresh instance starts with an empty list, a channel whose fields are all defaulted, and the
 * moment of construction as its date.
 */
package app.tvguide;

import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTime;
import runtime.Checks;

public final class ChannelState {

    private List<TVChannel> channels = new ArrayList<>();
    /**
     * Mask 31 defaults every argument, so the nulls passed here become empty strings, order 0 and
     * archived false.
     */
    private TVChannel channel = new TVChannel(null, null, null, 0, false, 31);
    private DateTime date = new DateTime();

    /**
     * Copies references, not contents: after the call both states share the same list, channel and
     * date objects. Returning this lets the call be chained.
     */
    public final ChannelState copyFrom(ChannelState other) {
        this.channels = other.channels;
        this.channel = other.channel;
        this.date = other.date;
        return this;
    }

    public final List<TVChannel> getChannels() {
        return this.channels;
    }

    public final TVChannel getChannel() {
        return this.channel;
    }

    public final DateTime getDate() {
        return this.date;
    }


    public final void setChannels(List<TVChannel> channels) {
        this.channels = channels;
    }

    public final void setChannel(TVChannel channel) {
        // Null is refused here, unlike setChannels and setDate, which accept any value.
        Checks.checkNotNullParameter(channel, "<set-?>");
        this.channel = channel;
    }

    public final void setDate(DateTime date) {
        this.date = date;
    }
}
