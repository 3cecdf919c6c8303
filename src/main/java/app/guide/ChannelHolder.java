/*
 * Holds the views of one channel row (logo, name text and EPG button), looked up once by id when
 * the row is created so that each bind can reuse them.
 */
package app.guide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelHolder extends ItemAdapter.ItemHolder {
    private final ImageView logo;
    private final TextView nameView;
    private final View epgButton;

    public ChannelHolder(View view) {
        super(view);
        ImageView imageView = (ImageView) view.findViewById(2131361978);
        // Each lookup is checked at once, so a row layout without one of these ids fails here with
        // a NullPointerException.
        Intrinsics.checkNotNullExpressionValue(imageView, "view.image");
        this.logo = imageView;
        TextView textView = (TextView) view.findViewById(2131362045);
        Intrinsics.checkNotNullExpressionValue(textView, "view.name");
        this.nameView = textView;
        ImageView imageView2 = (ImageView) view.findViewById(2131362055);
        Intrinsics.checkNotNullExpressionValue(imageView2, "view.open_epg");
        // The field keeps only the View type, so callers can set a listener on it but not an
        // image.
        this.epgButton = imageView2;
    }

    public final ImageView getLogo() {
        return logo;
    }

    public final TextView getNameView() {
        return nameView;
    }

    public final View getEpgButton() {
        return epgButton;
    }
}
