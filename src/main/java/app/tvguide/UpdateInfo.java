/*
 * Describes an available app update read from JSON: application id, version code, minimum SDK
 * level, a download address and release notes. The constructor fills defaults, which stay in place
 * for any key the reply omits. Equality and hashing cover all five fields in declaration order.
 */
package app.tvguide;

import com.google.gson.annotations.SerializedName;
import text.StringHelper;
import java.util.ArrayList;
import runtime.Checks;

public final class UpdateInfo {

    /**
     * Read from the JSON key "id" but exposed through getAppId.
     */
    @SerializedName("id")
    private final String appId;
    @SerializedName("versionCode") private final int version;
    @SerializedName("minSdk") private final int minSdk;
    @SerializedName("url")
    private final String url;
    @SerializedName("releaseNotes")
    private final ArrayList<String> releaseNotes;

    public final String getAppId() {
        return this.appId;
    }

    public final int getMinSdk() {
        return this.minSdk;
    }

    public final int getVersion() {
        return this.version;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof UpdateInfo))
            return false;
        UpdateInfo that = (UpdateInfo) other;
        if (!Checks.areEqual(this.appId, that.appId))
            return false;
        if (this.version != that.version)
            return false;
        if (this.minSdk != that.minSdk)
            return false;
        if (!Checks.areEqual(this.url, that.url))
            return false;
        if (!Checks.areEqual(this.releaseNotes, that.releaseNotes))
            return false;
        return true;
    }

    public int hashCode() {
        // Combines the five hashes with multiplier 31 in the order equals compares them; appId,
        // url and releaseNotes are dereferenced here, so they must be non-null.
        return (((((this.appId.hashCode() * 31 + this.version) * 31 + this.minSdk) * 31) + this.url.hashCode()) * 31) + this.releaseNotes.hashCode();
    }

    public String toString() {
        return StringHelper.builder("UpdateInfo(appId=").append(this.appId).append(", version=").append(this.version).append(", sdk=").append(this.minSdk).append(", url=").append(this.url).append(", notes=").append(this.releaseNotes).append(')').toString();
    }

    /**
     * Defaults are version 3, minimum SDK 17, an empty url, an empty note list and a fixed
     * application id. Gson then sets the fields present in the reply over these.
     */
    public UpdateInfo() {
        this.releaseNotes = new ArrayList<>();
        this.appId = "tv.example.leanback";
        this.version = 3;
        this.minSdk = 17;
        this.url = "";
    }

    public final String getUrl() {
        return url;
    }
}
