/*
 * A RecyclerView adapter over a caller-owned list of cart items. onCreateViewHolder inflates one
 * image cell, and onBindViewHolder loads that item's cover with Picasso and hooks a click that
 * reports the holder's current position. The adapter keeps no state of its own beyond the list and
 * the listener.
 */
package com.torlador.app.view.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.view.home.bean.CartBean;

import java.util.List;

/**
 * The horizontal strip of product covers of one order package on the confirm-order screen. A tap
 * on a cover is passed to the OnItemClickListener (ComfirmOrder opens the package details).
 */
class ShoppingProdAdapter extends RecyclerView.Adapter<ShoppingProdAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list is kept, not copied, so getItemCount and onBindViewHolder read whatever it
     * holds now; after changing it, the caller must notify the adapter.
     */
    private List<CartBean.DataBean.SectionsBean.ItemsBean> prodList;
    /**
     * May stay null; clicks before setOnItemClickListener are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ShoppingProdAdapter(Context context, List<CartBean.DataBean.SectionsBean.ItemsBean> prodList) {
        this.context = context;
        this.prodList = prodList;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView confirm_order_img_item_img;

        public ViewHolder(View view) {
            super(view);
            confirm_order_img_item_img = (ImageView) view.findViewById(R.id.confirm_order_img_item_img);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.confirm_order_img_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String coverUrl = prodList.get(position).getCoverUrl();
        // Cleared first because holders are recycled; otherwise a cell whose URL is null or empty,
        // or still loading, would show the previous item's cover.
        holder.confirm_order_img_item_img.setImageDrawable(null);
        if (coverUrl != null && !coverUrl.equals("")) {
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 360×360 cover takes
            // 259,200 bytes rather than 518,400. centerCrop fills the square and trims the
            // overflow.
            Picasso.with(context).load(coverUrl).resize(Common.dip2px(context, 120f), Common.dip2px(context, 120f)).centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.confirm_order_img_item_img);
        }
        // A new listener is set on every bind, replacing the one from the holder's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, not captured at bind time, so it stays
                    // right after items shift. If the item has been removed, this is
                    // RecyclerView.NO_POSITION (-1).
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return prodList.size();
    }
}
