/*
 * Holds the player's mutable state: current channel, stream address, programme entry, a time
 * value, playback position, live and playing flags, and an aspect ratio. A new instance starts
 * with empty placeholders and live set to true. copyFrom overwrites every field from another
 * instance. The setters for channel and stream url refuse null, which lets hasStreamUrl read the
 * string length directly.
 */
package app.tvguide;

import text.StringHelper;
import runtime.Checks;

public final class PlaybackState {
    private TVChannel channel;
    private String streamUrl;
    private EpgItem epg;
    private long gmtNow;
    private long position;
    private boolean live;
    private boolean playing;
    private int aspectRatio;

    /**
     * Copies all eight fields by reference, so both instances end up sharing the same channel and
     * epg objects.
     */
    public final void copyFrom(PlaybackState other) {
        this.channel = other.channel;
        this.streamUrl = other.streamUrl;
        this.epg = other.epg;
        this.position = other.position;
        this.gmtNow = other.gmtNow;
        this.live = other.live;
        this.playing = other.playing;
        this.aspectRatio = other.aspectRatio;
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    public final TVChannel getChannel() {
        return this.channel;
    }

    public final EpgItem getEpg() {
        return this.epg;
    }

    public final long getGmtNow() {
        return this.gmtNow;
    }

    public final long getPosition() {
        return this.position;
    }

    public final boolean isLive() {
        return this.live;
    }

    public final int getAspectRatio() {
        return this.aspectRatio;
    }

    public final String getStreamUrl() {
        return this.streamUrl;
    }

    public final boolean hasStreamUrl() {
        // An empty string means no stream is set; clearStreamUrl returns to that state.
        return this.streamUrl.length() > 0;
    }

    public final void clearStreamUrl() {
        this.streamUrl = "";
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public final void setChannel(TVChannel channel) {
        Checks.checkNotNullParameter(channel, "<set-?>");
        this.channel = channel;
    }

    public final void setEpg(EpgItem epg) {
        this.epg = epg;
    }

    public final void setGmtNow(long gmtNow) {
        this.gmtNow = gmtNow;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public final void setLive(boolean live) {
        this.live = live;
    }

    public final void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public final void setStreamUrl(String streamUrl) {
        Checks.checkNotNullParameter(streamUrl, "<set-?>");
        this.streamUrl = streamUrl;
    }

    public String toString() {
        // Only channel, programme entry, gmtNow and the live flag appear in this text; stream url,
        // position, playing and aspect ratio are left out.
        return StringHelper.builder("Channel:").append(this.channel).append("; Epg:").append(this.epg).append(", GmtNow:").append(this.gmtNow).append(", Live:").append(this.live).toString();
    }

    public PlaybackState() {
        // Mask 31 turns the null arguments into empty strings, order 0 and archived false.
        this.channel = new TVChannel(null, null, null, 0, false, 31);
        this.streamUrl = "";
        // Placeholder entry with zero times and an empty title, which isValid reports as false.
        this.epg = new EpgItem(0, 0L, "", null);
        // Position, gmtNow, aspectRatio and playing keep their zero or false defaults; only live
        // starts true.
        this.live = true;
    }
}
