/*
 * Describes a TV channel with an id, title, icon path and archived flag read from JSON, plus a
 * local display order. It is stored in the "channels" table, keyed by id. Channels sort by order
 * through compareTo. Order is the only own field that can change after construction, and equals
 * and hashCode include it along with the other four. The six-argument constructor builds defaulted
 * instances from a bit mask, while Room uses the five-argument one.
 */
package app.tvguide;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import text.StringHelper;
import runtime.Checks;

@Entity(tableName = "channels")
public final class TVChannel extends Timestamped implements Comparable {
    @PrimaryKey
    @NonNull
    @SerializedName("id") private final String id;
    @SerializedName("title") private final String title;
    @SerializedName("icon") private final String icon;
    @SerializedName("archived") private final boolean archived;
    private int order;

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getOrder() {
        return this.order;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getIconUrl() {
        // Joins a server base, read from a system property with a fixed fallback, directly to the
        // icon value. No separator is added, so any separator has to come from the icon value
        // itself.
        return StringHelper.builder(System.getProperty("fennovio.server", "https://api.tvapp.example:5227")).append(this.icon).toString();
    }

    @Override
    public int compareTo(Object other) {
        Checks.checkNotNullParameter(other, "other");
        // Sorts ascending by order: comparing a channel with order 3 against one with order 5
        // returns -2, so the first sorts ahead. The argument must be a TVChannel, or the cast
        // throws.
        return this.order - ((TVChannel) other).order;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof TVChannel))
            return false;
        TVChannel that = (TVChannel) other;
        if (!Checks.areEqual(this.id, that.id))
            return false;
        if (!Checks.areEqual(this.title, that.title))
            return false;
        if (!Checks.areEqual(this.icon, that.icon))
            return false;
        if (this.order != that.order)
            return false;
        if (this.archived != that.archived)
            return false;
        return true;
    }

    public final boolean isArchived() {
        return this.archived;
    }

    public String toString() {
        return StringHelper.builder("TVChannel(id=").append(this.id).append(", name=").append(this.title).append(", icon=").append(this.icon).append(", order=").append(this.order).append(", archive=").append(this.archived).append(')').toString();
    }

    public int hashCode() {
        // Folds id, title, icon and order with multiplier 31, then adds 1 for archived or 0
        // otherwise, matching the fields that equals compares.
        int result = (((this.id.hashCode() * 31 + this.title.hashCode()) * 31 + this.icon.hashCode()) * 31 + this.order) * 31;
        return result + (this.archived ? 1 : 0);
    }

    @Ignore
    public TVChannel() {
        // Hidden from Room. Mask 31 sets all five bits, so the null arguments never reach the null
        // checks and the result has empty strings, order 0 and archived false.
        this(null, null, null, 0, false, 31);
    }

    public TVChannel(String id, String title, String icon, int order, boolean archived) {
        // A null id, title or icon is rejected here, which is why the masked constructor swaps
        // nulls for empty strings before delegating.
        Checks.checkNotNullParameter(id, "id");
        Checks.checkNotNullParameter(title, "name");
        Checks.checkNotNullParameter(icon, "icon");
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.order = order;
        this.archived = archived;
    }

    // Each set bit of number replaces the matching argument with its default value.
    @Ignore
    public TVChannel(String id, String title, String icon, int order, boolean archive, int number) {
        // Bits 1, 2, 4, 8 and 16 map to id, title, icon, order and archived in turn. For example,
        // number 6 empties title and icon but keeps id, order and archived.
        this((number & 1) != 0 ? "" : id, (number & 2) != 0 ? "" : title, (number & 4) != 0 ? "" : icon, (number & 8) != 0 ? 0 : order, (number & 16) != 0 ? false : archive);
    }
}
