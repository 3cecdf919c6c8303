package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import y1.Intrinsics;

public final class DateAdapter extends ItemAdapter<V1.a_2, DateHolder> {
    public DateAdapter(Context context, View.OnClickListener clickListener) {
        super(context, clickListener, null, 4);
        Intrinsics.e(clickListener, "listener");
    }

    @Override
    public RecyclerView.ViewHolder d(ViewGroup viewGroup, int type) {
        Intrinsics.e(viewGroup, "parent");
        return new DateHolder(ItemAdapter.inflate(this, 2131492867, viewGroup, false, 4, null));
    }

    @Override
    public V1.a_2 createItem() {
        return new V1.a_2();
    }

    @Override
    public void bindItem(DateHolder dateHolder, int index) {
        W1.a_2 dayItem = this.getItems().get(index);
        // The pattern makes a two-line label: the short weekday, then day.month.
        dateHolder.getDateView().setText(dayItem.b("EE\ndd.MM"));
    }

    /**
     * Finds the first item whose day covers time. A day runs from l() inclusive to l() plus 86 400
     * 000 ms exclusive, so time must be in milliseconds.
     */
    public final int indexOfDate(long time) {
        long oneDay = TimeUnit.DAYS.toMillis(1L);
        Object match = null;
        for (final Object element : this.getItems()) {
            final W1.c_2 range = (V1.a_2) element;
            final boolean containsTimeInDay;
            if (time >= range.l() && time < range.l() + oneDay) {
                containsTimeInDay = true;
            } else {
                containsTimeInDay = false;
            }

            if (containsTimeInDay == true) {
                match = element;
                break;
            }
        }

        V1.a_2 dayItem = (V1.a_2) match;
        // No match returns 0, the same as a match in the first row.
        return dayItem == null ? 0 : this.getItems().indexOf(dayItem);
    }
}
