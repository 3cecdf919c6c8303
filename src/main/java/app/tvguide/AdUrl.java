/*
 * Holds a single url string read from the JSON key "url", and bases equality, hashing and text
 * form on that one value.
 */
package app.tvguide;

import com.google.gson.annotations.SerializedName;
import text.StringHelper;
import runtime.Checks;

public final class AdUrl extends ApiModel {

    @SerializedName("url") private final String url;

    public final String getUrl() {
        return url;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof AdUrl))
            return false;
        AdUrl that = (AdUrl) other;
        if (!Checks.areEqual(this.url, that.url))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.url.hashCode();
    }

    @Override
    public String toString() {
        return StringHelper.builder("AdUrl(url=").append(this.url).append(')').toString();
    }

    /**
     * Gson can build the object through this no-argument constructor. A reply without "url" then
     * leaves the field as the empty string rather than null.
     */
    public AdUrl() {
        this.url = "";
    }
}
