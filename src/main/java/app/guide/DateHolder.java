/*
 * Holds the single date text view of a day row, looked up by id once when the row is created; if
 * the view is missing, creation fails with a NullPointerException.
 */
package app.guide;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class DateHolder extends ItemAdapter.ItemHolder {
    private final TextView dateView;

    public DateHolder(View view) {
        super(view);
        TextView textView = (TextView) view.findViewById(2131361886);
        Intrinsics.checkNotNullExpressionValue(textView, "view.date");
        this.dateView = textView;
    }

    public final TextView getDateView() {
        return dateView;
    }
}
