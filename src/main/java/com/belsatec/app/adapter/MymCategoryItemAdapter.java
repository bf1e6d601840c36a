/*
 * Fills a grid of sub-category cells, each with a name and an icon that Picasso loads from the
 * item's URL, and reports taps through Listener. The owner replaces the contents with submitList,
 * which copies the list and rebinds everything.
 */
package com.belsatec.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatec.app.model.category.MymCategoryItem;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-category icons and names; icons are loaded as rows bind.
 */
public class MymCategoryItemAdapter extends RecyclerView.Adapter<MymCategoryItemAdapter.Holder> {

    public interface Listener {
        void onItemClick(MymCategoryItem item);
    }

    private final List<MymCategoryItem> items = new ArrayList<>();
    private final Listener listener;

    public MymCategoryItemAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Null input empties the grid. The list is copied, so the caller's later edits don't change
     * what is shown.
     */
    public void submitList(List<MymCategoryItem> input) {
        items.clear();
        if (input != null) {
            items.addAll(input);
        }
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_category_sub, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MymCategoryItem item = items.get(position);
        holder.name.setText(item.name == null ? "" : item.name);
        // Clears the recycled holder's previous icon first, so a cell whose item has no icon stays
        // blank and doesn't show another item's picture.
        Picasso.with(holder.icon.getContext()).cancelRequest(holder.icon);
        holder.icon.setImageDrawable(null);
        if (!TextUtils.isEmpty(item.icon)) {
            // fit() waits until the ImageView is measured and scales the download to its size;
            // centerCrop then fills the view.
            Picasso.with(holder.icon.getContext())
                    .load(item.icon)
                    .fit()
                    .centerCrop()
                    .into(holder.icon);
        }
        // Reassigned on every bind, so a recycled holder reports the item now bound to it; taps
        // are dropped when listener is null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.mym_category_sub_icon);
            name = view.findViewById(R.id.mym_category_sub_name);
        }
    }
}
