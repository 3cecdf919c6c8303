/*
 * Stores an integer aspect ratio per id in the "aspect_ratios" table, keyed by the id string.
 * Equality compares id and ratio, and hashCode combines them as the id hash times 31 plus the
 * ratio. Room creates rows through the two-argument constructor, which refuses a null id.
 */
package app.tvguide;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import text.StringHelper;
import runtime.Checks;

@Entity(tableName = "aspect_ratios")
public final class TVAspectRatio {

    @PrimaryKey
    @NonNull
    private final String id;
    private final int ratio;

    public final String getId() {
        return this.id;
    }

    public final int getRatio() {
        return this.ratio;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof TVAspectRatio))
            return false;
        TVAspectRatio that = (TVAspectRatio) other;
        if (!Checks.areEqual(this.id, that.id))
            return false;
        if (this.ratio != that.ratio)
            return false;
        return true;
    }

    public int hashCode() {
        return this.id.hashCode() * 31 + this.ratio;
    }

    public String toString() {
        return StringHelper.builder("TVAspectRatio(id=").append(this.id).append(", ratio=").append(this.ratio).append(')').toString();
    }

    public TVAspectRatio(String id, int ratio) {
        Checks.checkNotNullParameter(id, "id");
        this.id = id;
        this.ratio = ratio;
    }

    @Ignore
    public TVAspectRatio() {
        // Hidden from Room; gives a blank record with an empty id and ratio 0.
        this("", 0);
    }
}
