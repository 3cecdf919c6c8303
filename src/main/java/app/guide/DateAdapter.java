/*
 * Lists days as Joda DateTime values in a RecyclerView, with each row showing the weekday above
 * the day and month. indexOfDate maps a time back to the row of its day. Clicks go to the listener
 * passed to the base class.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import kotlin.jvm.internal.Intrinsics;

public final class DateAdapter extends ItemAdapter<DateTime, DateHolder> {
    public DateAdapter(Context context, View.OnClickListener clickListener) {
        super(context, clickListener, null, 4);
        Intrinsics.checkNotNullParameter(clickListener, "listener");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        return new DateHolder(ItemAdapter.inflate(this, 2131492867, viewGroup, false, 4, null));
    }

    @Override
    public DateTime createItem() {
        // Placeholder for getItem's out-of-range case; it is the current moment, not the start of
        // a day.
        return new DateTime();
    }

    @Override
    public void bindItem(DateHolder dateHolder, int index) {
        // Reads the list directly, so unlike getItem an index outside the list throws.
        DateTime dayItem = this.getItems().get(index);
        // The pattern gives two lines: the short weekday name, then day and month as two-digit
        // dd.MM.
        dateHolder.getDateView().setText(dayItem.toString("EE\ndd.MM"));
    }

    /**
     * Finds the first item whose day covers time. A day runs from its getMillis() inclusive to that
     * plus 86 400 000 ms exclusive, so time must be in milliseconds.
     */
    public final int indexOfDate(long time) {
        long oneDay = TimeUnit.DAYS.toMillis(1L);
        Object match = null;
        for (final Object element : this.getItems()) {
            final DateTime day = (DateTime) element;
            final boolean containsTimeInDay;
            // Example: a day starting at 0 covers 0 through 86 399 999, and a time of 86 400 000
            // falls to the next day.
            if (time >= day.getMillis() && time < day.getMillis() + oneDay) {
                containsTimeInDay = true;
            } else {
                containsTimeInDay = false;
            }

            if (containsTimeInDay == true) {
                match = element;
                break;
            }
        }

        DateTime dayItem = (DateTime) match;
        // No match returns 0, the same result as a match in the first row.
        return dayItem == null ? 0 : this.getItems().indexOf(dayItem);
    }
}
