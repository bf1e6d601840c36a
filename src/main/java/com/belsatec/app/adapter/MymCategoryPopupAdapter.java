/*
 * Shows category groups as rounded chips with one selected entry, which uses the primary text
 * color and a light fill with an outline, while the other chips use gray. submitList resets the
 * selection to the first chip. A tap moves the selection, rebinds the two affected chips and
 * passes only the index to Listener. setTheme swaps both colors and rebinds every chip.
 */
package com.belsatec.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsatec.app.model.category.MymCategoryGroup;
import com.belsatec.app.theme.MymThemeManager;
import com.torlador.app.R;

import java.util.ArrayList;
import java.util.List;

public final class MymCategoryPopupAdapter extends RecyclerView.Adapter<MymCategoryPopupAdapter.Holder> {

    public interface Listener { void onClick(int position); }

    private final Listener listener;
    private final List<MymCategoryGroup> groups = new ArrayList<>();
    /**
     * Defaults for the selected chip's text and outline, and for its fill, until setTheme replaces
     * them with the theme's primary and primaryLight colors.
     */
    private int primaryColor = Color.rgb(251, 20, 56);
    private int lightColor = Color.rgb(255, 234, 229);
    private int selectedPosition;

    public MymCategoryPopupAdapter(Listener listener) { this.listener = listener; }

    public void submitList(List<MymCategoryGroup> input) {
        groups.clear();
        if (input != null) groups.addAll(input);
        // Every new list starts with the first chip selected, even when the list is empty.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Only in-range indexes are accepted. The previous row and the new row are rebound, which
        // is the same row twice when the position is unchanged.
        if (position < 0 || position >= groups.size()) return;
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(selectedPosition);
    }

    public void setTheme(MymThemeManager theme) {
        primaryColor = theme.primary();
        lightColor = theme.primaryLight();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_category_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        boolean selected = selectedPosition == position;
        holder.name.setText(groups.get(position).name == null ? "" : groups.get(position).name);
        holder.name.setTextColor(selected ? primaryColor : Color.rgb(102, 102, 102));
        // The display density is passed to MymThemeManager.rounded together with the fill color,
        // 18, a stroke width of 1 when selected and 0 otherwise, and the primary color.
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        holder.name.setBackground(MymThemeManager.rounded(selected ? lightColor : Color.rgb(238, 238, 238), 18, selected ? 1 : 0, primaryColor, density));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection moves before the listener runs, so its handler sees the new state.
                setSelectedPosition(position);
                if (listener != null) listener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() { return groups.size(); }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.mym_category_popup_name);
        }
    }
}
