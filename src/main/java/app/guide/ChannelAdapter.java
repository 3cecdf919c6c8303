/*
 * Lists TV channels in a RecyclerView. Each row shows a numbered title and a logo loaded through
 * the base class. A click on the row goes to the base listener, and the EPG button has its own
 * listener. indexOfId maps a channel id back to its row.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.tvguide.TVChannel;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelAdapter extends ItemAdapter<TVChannel, ChannelHolder> {
    private final View.OnClickListener epgListener;

    public ChannelAdapter(Context context, View.OnClickListener clickListener, View.OnClickListener epgListener) {
        // Passing null items with flags 4 makes the base class create a fresh list.
        super(context, clickListener, null, 4);
        Intrinsics.checkNotNullParameter(clickListener, "listener");
        Intrinsics.checkNotNullParameter(epgListener, "epgListener");
        this.epgListener = epgListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        return new ChannelHolder(ItemAdapter.inflate(this, 2131492865, viewGroup, false, 4, null));
    }

    @Override
    public TVChannel createItem() {
        // Placeholder that getItem returns for an index outside the list.
        return new TVChannel(null, null, null, 0, false, 31);
    }

    @Override
    public void bindItem(ChannelHolder channelHolder, int index) {
        TVChannel channel = this.getItem(index);
        channelHolder.getEpgButton().setOnClickListener(this.epgListener);
        // Rows count from one, so index 0 with the title News shows "1. News".
        channelHolder.getNameView().setText(index + 1 + ". " + channel.getTitle());
        // loadImage rejects a null icon URL with a NullPointerException.
        this.loadImage(channel.getIconUrl(), channelHolder.getLogo());
    }

    public final int indexOfId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Object match = null;
        for (Object element : this.getItems()) {
            if (Intrinsics.areEqual(id, ((TVChannel) element).getId())) {
                match = element;
                break;
            }
        }

        TVChannel channel = (TVChannel) match;
        // No match gives 0, the same result as a match in the first row.
        return channel == null ? 0 : this.getItems().indexOf(channel);
    }
}
