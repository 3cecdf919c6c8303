/*
 * Base RecyclerView adapter that owns a mutable item list, a shared click listener and an
 * inflater. Subclasses supply row creation, a placeholder item and binding. onBindViewHolder sets
 * the click listener on the row view and then calls bindItem. setItems and clear change the list
 * and notify the RecyclerView, while getItems exposes the same list object for lookups. loadImage
 * fills an ImageView through Glide with a cross-fade.
 */
package app.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class ItemAdapter<T, Holder extends ItemAdapter.ItemHolder> extends RecyclerView.Adapter {
    private final Context context;
    private final View.OnClickListener listener;
    private final ArrayList<T> items;
    private final LayoutInflater inflater;

    public ItemAdapter(Context context, View.OnClickListener clickListener, ArrayList items, int flags) {
        super();
        // bit 4 of flags requests a fresh item list
        if ((flags & 4) != 0) {
            items = new ArrayList();
        }

        // The null check comes after the default is applied, so null items is accepted only when
        // bit 4 is set; otherwise it throws.
        Intrinsics.checkNotNullParameter(items, "items");
        this.context = context;
        this.listener = clickListener;
        this.items = items;
        LayoutInflater newInflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(newInflater, "from(context)");
        // The inflater is made once from the constructor's context and shared by every inflate
        // call.
        this.inflater = newInflater;
    }

    public static View inflate(ItemAdapter itemAdapter, int resId, ViewGroup viewGroup, boolean attachToRoot, int flags, Object o) {
        // Bit 4 forces attachToRoot to false, so the RecyclerView, not the inflater, attaches the
        // row view.
        if ((flags & 4) != 0) {
            attachToRoot = false;
        }

        View view = itemAdapter.inflater.inflate(resId, viewGroup, attachToRoot);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(layout, parent, attachToRoot)");
        return view;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View view) {
            super(view);
        }
    }

    public final void clear() {
        // notifyDataSetChanged() runs only when something was removed, so clearing an empty list is
        // a no-op.
        if (!this.items.isEmpty()) {
            this.items.clear();
            this.notifyDataSetChanged();
        }

    }

    public abstract T createItem();

    /**
     * An index outside 0 to size-1, such as -1 or size, returns a new placeholder from createItem
     * that is not added to the list.
     */
    public final T getItem(int index) {
        return index >= 0 && index < this.items.size() ? this.items.get(index) : this.createItem();
    }

    /**
     * Returns the live backing list. Changes made through it do not call notifyDataSetChanged().
     */
    public final ArrayList<T> getItems() {
        return this.items;
    }

    public abstract void bindItem(Holder holder, int position);

    public final void setItems(List<? extends T> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // The contents are replaced in place, so the list object never changes.
        // notifyDataSetChanged() runs even when the new list is empty.
        if (!this.items.isEmpty()) {
            this.items.clear();
        }

        this.items.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder w, int index) {
        ItemHolder viewHolder = (ItemHolder) w;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // The listener is set again on every bind, so a recycled row view always carries this
        // adapter's listener.
        viewHolder.itemView.setOnClickListener(this.listener);
        // The cast to Holder is unchecked; it holds as long as onCreateViewHolder returns the
        // subclass's holder type.
        this.bindItem((Holder) viewHolder, index);
    }

    public final void loadImage(String url, ImageView imageView) {
        Intrinsics.checkNotNullParameter(url, "path");
        Intrinsics.checkNotNullParameter(imageView, "view");
        RequestBuilder<Drawable> request = Glide.with(this.context).load(url);
        TransitionOptions<DrawableTransitionOptions, Drawable> transitionOptions = new DrawableTransitionOptions();
        transitionOptions.transition(new DrawableCrossFadeFactory.Builder().build());
        // Glide starts the request in into(), which also ties it to the view, so a newer load into
        // the same view replaces an older one.
        request.transition(transitionOptions).into(imageView);
    }
}
