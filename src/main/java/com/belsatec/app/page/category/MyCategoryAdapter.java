/*
 * Adapter that turns a list of category models into recycled grid cells, caching each cell's views
 * in a ViewHolder stored as the view's tag. getCount treats a null list as empty, while getItem,
 * getItemId and getView index the list directly, and item ids come from the model's id.
 */
package com.belsatec.app.page.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatec.app.net.MymApiConfig;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.view.home.bean.CategoryModel;

import java.util.List;

/**
 * Category grid cell: cover image and name (R.layout.category_item). Relative cover paths are
 * resolved against the image host; disabled categories (isenabled false) are drawn faded.
 */
public class MyCategoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<CategoryModel> categoryList;

    public MyCategoryAdapter(Context context, List<CategoryModel> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public int getCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categoryList.get(position).getId();
    }

    /**
     * Inflates only when no view is recycled; a recycled view already carries its ViewHolder, so
     * findViewById runs once per cell.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.category_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.category_item_img);
            holder.name = (TextView) view.findViewById(R.id.category_item_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CategoryModel category = categoryList.get(position);
        holder.name.setText(category.getName());
        // A recycled cell may still have a load pending for its old position; cancelling it and
        // clearing the image keeps the old picture from showing, and leaves the cell blank when
        // the new cover is null or empty.
        Picasso.with(context).cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        String cover = category.getCoverUrl();
        if (cover != null && !cover.isEmpty()) {
            if (!cover.startsWith("http://") && !cover.startsWith("https://")) {
                cover = MymApiConfig.image(cover);
            }
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, which
            // halves the memory each cover bitmap takes.
            Picasso.with(context).load(cover).config(Bitmap.Config.RGB_565).into(holder.image);
        }
        // Disabled categories stay in the grid: the image drops to 40% opacity and the name turns
        // light grey.
        boolean enabled = category.isenabled();
        holder.image.setAlpha(enabled ? 1f : 0.4f);
        holder.name.setTextColor(enabled ? Color.rgb(51, 51, 51) : Color.rgb(187, 187, 187));
        return view;
    }

    private static final class ViewHolder {
        ImageView image;
        TextView name;
    }
}
