/*
 * Shows a vertical list of category groups, each row a tappable title above a three-column grid of
 * its sub-categories, followed by one footer row when a next-category name is set. Positions below
 * groups.size() are group rows, and the single position after them is the footer, so getItemCount
 * and getItemViewType must agree on that split. Each bind builds a fresh MymCategoryItemAdapter
 * for the row's inner grid and wraps its clicks so that the outer Listener learns both the group
 * and the item. All inner grids draw item holders from one shared pool, and setTheme only changes
 * the footer's accent color.
 */
package com.belsatec.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsatec.app.model.category.MymCategoryGroup;
import com.belsatec.app.model.category.MymCategoryItem;
import com.belsatec.app.theme.MymThemeManager;
import com.torlador.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Category group titles with a 3-column item grid each, plus an optional footer
 * naming the next category.
 */
public class MymCategoryGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives taps: onGroupClick for a group title, and onItemClick for a sub-category together
     * with the group whose grid holds it. Both calls are skipped when the constructor was given a
     * null listener.
     */
    public interface Listener {
        void onGroupClick(MymCategoryGroup group);

        void onItemClick(MymCategoryGroup group, MymCategoryItem item);
    }

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_NEXT = 1;

    private final List<MymCategoryGroup> groups = new ArrayList<>();
    private final Listener listener;
    // Shared by every group row so the inner 3-column grids recycle item
    // ViewHolders across rows instead of each group holding its own pool.
    private final RecyclerView.RecycledViewPool itemPool = new RecyclerView.RecycledViewPool();
    /**
     * Never null; an empty value means there is no footer row at all.
     */
    private String nextCategoryName = "";
    /**
     * Accent for the footer's first character until setTheme replaces it.
     */
    private int primaryColor = Color.rgb(251, 20, 56);

    public MymCategoryGroupAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Copies the input into the adapter's own list, so later edits to the caller's list show only
     * after another submit; null clears every group row.
     */
    public void submitList(List<MymCategoryGroup> input) {
        groups.clear();
        if (input != null) {
            groups.addAll(input);
        }
        notifyDataSetChanged();
    }

    /**
     * Null is stored as empty, which drops the footer. A full rebind is used because the item
     * count changes by one.
     */
    public void setNextCategoryName(String nextCategoryName) {
        this.nextCategoryName = nextCategoryName == null ? "" : nextCategoryName;
        notifyDataSetChanged();
    }

    public void setTheme(MymThemeManager theme) {
        this.primaryColor = theme.primary();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 groups and a next name set, positions 0 to 2 are group rows and position
        // 3 is the footer.
        return position < groups.size() ? TYPE_GROUP : TYPE_NEXT;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_NEXT) {
            return new NextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_category_next, parent, false));
        }
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_category_group, parent, false));
        // Set once per group-row holder; later binds swap only the adapter and keep the 3-column
        // layout and the shared pool.
        holder.items.setLayoutManager(new GridLayoutManager(parent.getContext(), 3));
        holder.items.setRecycledViewPool(itemPool);
        // Keeps the inner grid out of nested scrolling, so drags scroll the outer list.
        holder.items.setNestedScrollingEnabled(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NextHolder) {
            SpannableString text = new SpannableString("⌃  向上拉继续浏览 " + nextCategoryName);
            // Only the span from 0 to 1 gets the accent, which is the leading symbol of the text.
            text.setSpan(new ForegroundColorSpan(primaryColor), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((NextHolder) viewHolder).text.setText(text);
            return;
        }
        Holder holder = (Holder) viewHolder;
        MymCategoryGroup group = groups.get(position);
        holder.name.setText(group.name == null ? "" : group.name);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupClick(group);
                }
            }
        });
        // A new inner adapter is built on every bind and captures this row's group, so item taps
        // report the group now bound even after the holder is recycled.
        MymCategoryItemAdapter adapter = new MymCategoryItemAdapter(new MymCategoryItemAdapter.Listener() {
            @Override
            public void onItemClick(MymCategoryItem item) {
                if (listener != null) {
                    listener.onItemClick(group, item);
                }
            }
        });
        // A null sub-category list gives an empty grid, because submitList treats null as empty.
        adapter.submitList(group.subCategories);
        holder.items.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // Adds one footer only when nextCategoryName is non-empty. For example, 3 groups with an
        // empty name give 3, and a non-empty name gives 4.
        return groups.size() + (nextCategoryName.length() == 0 ? 0 : 1);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final RecyclerView items;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.mym_category_group_name);
            items = view.findViewById(R.id.mym_category_group_items);
        }
    }

    static class NextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        NextHolder(View view) {
            super(view);
            text = view.findViewById(R.id.mym_category_next_text);
        }
    }
}
