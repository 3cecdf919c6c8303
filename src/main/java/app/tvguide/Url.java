/*
 * Holds one address read from the JSON key "url", and uses that string alone for equality, hashing
 * and text form.
 */
package app.tvguide;

import com.google.gson.annotations.SerializedName;
import text.StringHelper;
import runtime.Checks;

public final class Url extends ApiModel {

    @SerializedName("url") private final String url;

    public final String getUrl() {
        return this.url;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof Url))
            return false;
        Url that = (Url) other;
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
        return StringHelper.builder("Url(url=").append(this.url).append(')').toString();
    }

    /**
     * The empty-string default keeps getUrl non-null when the reply has no "url" key.
     */
    public Url() {
        this.url = "";
    }
}
