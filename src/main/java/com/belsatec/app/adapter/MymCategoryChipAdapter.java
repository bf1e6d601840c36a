/*
 * Shows category groups as chips with one selected position, which is drawn with the primary text
 * colour, a light fill and a border of width 1. submitList resets the selection to the first chip.
 * A tap moves the selection and then reports the position to the listener. setTheme replaces both
 * colours and rebinds all chips.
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

/** 分类标签适配器；选中项使用主题浅色背景。 */
public class MymCategoryChipAdapter extends RecyclerView.Adapter<MymCategoryChipAdapter.Holder> {

    public interface Listener { void onChipClick(int position); }

    private final Listener listener;
    private final List<MymCategoryGroup> groups = new ArrayList<>();
    /**
     * Index into groups. It starts at 0 and stays 0 even while the list is empty.
     */
    private int selectedPosition;
    private int primaryColor = Color.parseColor("#FB1438");
    private int lightColor = Color.parseColor("#FFFFECEA");

    public MymCategoryChipAdapter(Listener listener) { this.listener = listener; }

    public void submitList(List<MymCategoryGroup> values) {
        groups.clear();
        if (values != null) groups.addAll(values);
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Out-of-range or unchanged positions are ignored. Otherwise only the old chip and the new
     * chip rebind, not the whole list.
     */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= groups.size() || position == selectedPosition) return;
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    /**
     * Takes both colours from the theme and redraws every chip, since the selected one and the
     * borders depend on them.
     */
    public void setTheme(MymThemeManager theme) {
        primaryColor = theme.primary();
        lightColor = theme.primaryLight();
        notifyDataSetChanged();
    }

    @NonNull @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_category_chip, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MymCategoryGroup group = groups.get(position);
        boolean selected = position == selectedPosition;
        holder.name.setText(group.name == null ? "" : group.name);
        holder.name.setSelected(selected);
        holder.name.setTextColor(selected ? primaryColor : Color.parseColor("#666666"));
        // 未选中时边框宽度为 0。
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        holder.name.setBackground(MymThemeManager.rounded(selected ? lightColor : Color.WHITE, 15f, selected ? 1 : 0, primaryColor, density));
        // The click uses the position captured at bind time. The listener is called even when the
        // chip was already selected, because setSelectedPosition then just returns.
        holder.itemView.setOnClickListener(view -> {
            setSelectedPosition(position);
            if (listener != null) listener.onChipClick(position);
        });
    }

    @Override public int getItemCount() { return groups.size(); }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.mym_category_chip_name);
        }
    }
}
