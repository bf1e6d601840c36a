/*
 * Drives the left-hand category tabs, keeps exactly one index as selected and styles that row
 * differently, with a white background and larger text in the primary color. submitList replaces
 * the list and clamps the requested selection into range. A tap or setSelectedPosition moves the
 * selection and rebinds only the old and new rows. Callers read the state back through
 * getSelectedPosition, getItem and size.
 */
package com.belsatec.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsatec.app.model.category.MymCategory;
import com.belsatec.app.theme.MymThemeManager;
import com.torlador.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Left category tab list with a single selected entry.
 */
public class MymCategoryLeftAdapter extends RecyclerView.Adapter<MymCategoryLeftAdapter.Holder> {

    public interface Listener {
        void onCategoryClick(MymCategory category, int position);
    }

    private final List<MymCategory> categories = new ArrayList<>();
    private final Listener listener;
    /**
     * Text color of the selected tab until setTheme supplies the theme's primary color.
     */
    private int primaryColor = Color.parseColor("#FB1438");
    /**
     * Index of the selected tab, kept within 0 to size-1; it is 0 when the list is empty.
     */
    private int selectedPosition;

    public MymCategoryLeftAdapter(Listener listener) {
        this.listener = listener;
    }

    public void submitList(List<MymCategory> input, int selectedPosition) {
        categories.clear();
        if (input != null) {
            categories.addAll(input);
        }
        // Clamps into range. For example, with 4 categories a request of 9 becomes 3 and -2
        // becomes 0, and an empty list always gives 0.
        this.selectedPosition = Math.max(0, Math.min(selectedPosition, Math.max(0, categories.size() - 1)));
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Out-of-range and unchanged positions are ignored, so a repeated tap on the selected tab
        // causes no rebind.
        if (position < 0 || position >= categories.size() || position == selectedPosition) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        // Rebinding only the old and new rows is enough, because only those two change style.
        notifyItemChanged(previous);
        notifyItemChanged(selectedPosition);
    }

    public void setTheme(MymThemeManager theme) {
        this.primaryColor = theme.primary();
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int size() {
        return categories.size();
    }

    /**
     * Returns null rather than throwing for any index outside the list.
     */
    public MymCategory getItem(int position) {
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    @Override
    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_category_left, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MymCategory category = categories.get(position);
        boolean selected = position == selectedPosition;
        holder.name.setText(category.name == null ? "" : category.name);
        holder.name.setSelected(selected);
        holder.name.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#F4F4F4"));
        holder.name.setTextColor(selected ? primaryColor : Color.parseColor("#424242"));
        // setTextSize(float) reads these plain numbers as scaled pixels, so the selected tab is
        // 15sp and the others 13sp.
        holder.name.setTextSize(selected ? 15 : 13);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the listener runs, so getSelectedPosition
                // already returns the tapped index inside onCategoryClick.
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onCategoryClick(category, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.mym_category_left_name);
        }
    }
}
