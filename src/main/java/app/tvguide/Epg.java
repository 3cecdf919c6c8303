/*
 * Wraps the list of programme entries read from the JSON key "programs", and compares, hashes and
 * prints by that list alone.
 */
package app.tvguide;

import com.google.gson.annotations.SerializedName;
import text.StringHelper;
import java.util.ArrayList;
import runtime.Checks;

public final class Epg extends ApiModel {

    @SerializedName("programs")
    private final ArrayList<EpgItem> items;

    public final ArrayList<EpgItem> getItems() {
        return this.items;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof Epg))
            return false;
        Epg that = (Epg) other;
        if (!Checks.areEqual(this.items, that.items))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public String toString() {
        return StringHelper.builder("Epg(items=").append(this.items).append(')').toString();
    }

    /**
     * Starts with an empty list, so a reply lacking "programs" yields no items rather than null.
     */
    public Epg() {
        this.items = new ArrayList<>();
    }
}
