/*
 * Mutable record of one recording: id, name, channel, URL, start and end time, a last-modified
 * value and a file path. Every field has a setter, but only start time, end time and URL have
 * getters. Fields keep their Java defaults, 0 or null, until set.
 */
package app.recording;

public class Recording {
    private int id;
    private String name;
    private String channel;
    private String url;
    private long startTime;
    private long endTime;
    private long lastModified;
    private String filePath;

    public void setLastModified(long millis) {
        this.lastModified = millis;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String s) {
        this.name = s;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getUrl() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }
}
