/*
 * Bundles the result of loading a programme guide for one channel. It holds the channel id, the
 * full list of entries, one chosen entry, an optional live entry and the playback state that goes
 * with them. All fields are final and set once in the constructor. Every field except live must be
 * non-null. equals, hashCode and toString cover all five fields and allow live to be null.
 */
package app.tvguide;

import text.StringHelper;
import java.util.List;
import runtime.Checks;

public final class FetchedEpg {
    private final String channelId;
    private final List<EpgItem> items;
    private final EpgItem item;
    private final EpgItem live;
    private final PlaybackState playbackData;

    public final String getChannelId() {
        return this.channelId;
    }

    public final List<EpgItem> getItems() {
        return this.items;
    }

    public final EpgItem getItem() {
        return this.item;
    }

    public final PlaybackState getPlaybackData() {
        return this.playbackData;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof FetchedEpg))
            return false;
        FetchedEpg that = (FetchedEpg) other;
        if (!Checks.areEqual(this.channelId, that.channelId))
            return false;
        if (!Checks.areEqual(this.items, that.items))
            return false;
        if (!Checks.areEqual(this.item, that.item))
            return false;
        if (!Checks.areEqual(this.live, that.live))
            return false;
        if (!Checks.areEqual(this.playbackData, that.playbackData))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Chains the five hashes in field order with 31 as the multiplier; a null live contributes
        // 0.
        return (((((this.channelId.hashCode() * 31 + this.items.hashCode()) * 31 + this.item.hashCode()) * 31) + (this.live == null ? 0 : this.live.hashCode())) * 31) + this.playbackData.hashCode();
    }

    @Override
    public String toString() {
        return StringHelper.builder("FetchedEpg(channelId=").append(this.channelId).append(", items=").append(this.items).append(", item=").append(this.item).append(", live=").append(this.live).append(", playbackData=").append(this.playbackData).append(')').toString();
    }

    /**
     * Rejects null for channelId, items, item and playbackData; live is stored as given, null
     * included.
     */
    public FetchedEpg(String channelId, List<EpgItem> items, EpgItem item, EpgItem live, PlaybackState playbackData) {
        Checks.checkNotNullParameter(channelId, "channelId");
        Checks.checkNotNullParameter(items, "items");
        Checks.checkNotNullParameter(item, "item");
        Checks.checkNotNullParameter(playbackData, "playbackData");
        this.channelId = channelId;
        this.items = items;
        this.item = item;
        this.live = live;
        this.playbackData = playbackData;
    }
}
