/*
 * Fills one store's horizontal product strip. submitList replaces the items, each item shows its
 * name, price and Picasso-loaded image, and a tap reports that product to OnProductClickListener.
 */
package com.belsatec.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatec.app.model.home.MymHomeProduct;
import com.belsatec.app.ui.MymRpx;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;

import java.util.ArrayList;
import java.util.List;

public class MymHomeProductAdapter extends RecyclerView.Adapter<MymHomeProductAdapter.ProductHolder> {

    public interface OnProductClickListener {
        void onProductClick(MymHomeProduct product);
    }

    private final List<MymHomeProduct> products = new ArrayList<>();
    private final OnProductClickListener listener;

    public MymHomeProductAdapter(OnProductClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list empties the strip, and the full refresh redraws every item.
     */
    public void submitList(List<MymHomeProduct> items) {
        products.clear();
        if (items != null) {
            products.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mym_home_product, parent, false);
        MymRpx.scaleDesignTree(parent.getContext(), view);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        final MymHomeProduct product = products.get(position);
        holder.name.setText(safe(product.productName));
        // A yen sign goes before the price, so "12.50" shows as "¥12.50" and a null price shows a
        // lone sign.
        holder.price.setText("\u00a5" + safe(product.salePrice));
        // The image is cleared before loading so a reused item does not keep the previous
        // product's picture.
        Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        // A load starts only for a non-null, non-empty URL; otherwise the cleared image stays
        // blank.
        if (product.productImage != null && product.productImage.length() > 0) {
            Picasso.with(holder.image.getContext()).load(product.productImage).fit().centerCrop().into(holder.image);
        }
        // The final product captured here ties the click to the product bound at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProductClick(product);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Turns null into an empty string for setText.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    static class ProductHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView name;
        final TextView price;

        ProductHolder(@NonNull View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.mym_product_image);
            name = (TextView) itemView.findViewById(R.id.mym_product_name);
            price = (TextView) itemView.findViewById(R.id.mym_product_price);
        }
    }
}
