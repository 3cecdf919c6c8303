/*
 * Holds the views of one program row (the record icon, the start-time text and the name text),
 * looked up once by id when the row is created.
 */
package app.guide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ProgramHolder extends ItemAdapter.ItemHolder {
    private final ImageView recordIcon;
    private final TextView startView;
    private final TextView nameView;

    public ProgramHolder(View view) {
        super(view);
        ImageView imageView = (ImageView) view.findViewById(2131362071);
        // Each lookup is checked at once, so a row layout lacking one of these ids fails here with
        // a NullPointerException.
        Intrinsics.checkNotNullExpressionValue(imageView, "view.record");
        this.recordIcon = imageView;
        TextView textView = (TextView) view.findViewById(2131362088);
        Intrinsics.checkNotNullExpressionValue(textView, "view.start");
        this.startView = textView;
        TextView textView2 = (TextView) view.findViewById(2131362045);
        Intrinsics.checkNotNullExpressionValue(textView2, "view.name");
        this.nameView = textView2;
    }

    public final TextView getNameView() {
        return nameView;
    }

    public final ImageView getRecordIcon() {
        return recordIcon;
    }

    public final TextView getStartView() {
        return startView;
    }
}
