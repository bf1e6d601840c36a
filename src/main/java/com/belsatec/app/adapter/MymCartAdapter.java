/*
 * Flattens a list of shops into one row list for a RecyclerView, where each shop gives a header
 * row followed by its regular items and then its invalid items. replace rebuilds that list and
 * stores the highlight colour, and binding reads each row's shop and item and turns taps into
 * Listener calls without changing the cart itself. A shop's editing flag switches every product
 * row of that shop between the price and quantity layout and the delete layout. The owner must
 * toggle it and call replace again to redraw the rows.
 */
package com.belsatec.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatec.app.model.cart.MymCartItem;
import com.belsatec.app.model.cart.MymCartShop;
import com.belsatec.app.ui.MymRpx;
import com.belsatec.app.ui.MymSelectionDrawable;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** 购物车中店铺行与商品行的适配器。 */
public class MymCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks for every user action. The adapter never changes quantities, selection or its own
     * row list, so the implementer must update the model and call replace.
     */
    public interface Listener {
        void onSelect(MymCartShop shop, MymCartItem item);
        void onEdit(MymCartShop shop);
        void onQuantity(MymCartShop shop, MymCartItem item, int delta);
        void onDelete(MymCartShop shop, MymCartItem item);
        void onProduct(MymCartShop shop, MymCartItem item);
    }

    /**
     * A row is a header exactly when its item is null, and getItemViewType maps that to SHOP or
     * PRODUCT.
     */
    public static final int PRODUCT = 2;
    private static final int SHOP = 1;
    private final Listener listener;
    /**
     * One entry per visible row, in display order: shop header, that shop's items, then its
     * invalid items.
     */
    private final List<Row> rows = new ArrayList<>();
    private int primary = 0xffff0000;

    public MymCartAdapter(Listener listener) { this.listener = listener; }

    /**
     * Clears and rebuilds every row. A null list gives an empty cart, and a shop with null item
     * lists still gets its header row.
     */
    public void replace(List<MymCartShop> shops, int primaryColor) {
        this.primary = primaryColor;
        rows.clear();
        if (shops != null) for (MymCartShop shop : shops) {
            rows.add(Row.shop(shop));
            if (shop.items != null) for (MymCartItem item : shop.items) rows.add(Row.product(shop, item));
            // Sets the flag on the model object itself, so it stays set on that instance after
            // this call. Binding relies on it to grey the row and to block selection and product
            // taps.
            if (shop.invalidItems != null) for (MymCartItem item : shop.invalidItems) { item.invalid = true; rows.add(Row.product(shop, item)); }
        }
        notifyDataSetChanged();
    }

    @Override public int getItemViewType(int position) { return rows.get(position).item == null ? SHOP : PRODUCT; }

    @Override
    @NonNull public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == SHOP
                ? R.layout.item_mym_cart_shop : R.layout.item_mym_cart_product, parent, false);
        MymRpx.scaleDesignTree(parent.getContext(), view);
        return viewType == SHOP ? new ShopHolder(view) : new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        if (holder instanceof ShopHolder) {
            ShopHolder h = (ShopHolder) holder;
            h.name.setText(safe(row.shop.name)); h.icon.setColorFilter(primary);
            h.edit.setText(row.shop.editing ? "完成" : "编辑");
            h.edit.setOnClickListener(v -> listener.onEdit(row.shop));
            return;
        }
        ItemHolder h = (ItemHolder) holder; MymCartItem item = row.item;
        // An item can be ticked only when it is valid, showItemCart is true and showStatus equals
        // 1. Taps on the check icon of any other item are ignored.
        boolean selectable = !item.invalid && item.showItemCart && item.showStatus == 1;
        // Passes the ticked state only for selectable items, so a selected but unselectable item
        // draws unticked. The third argument is true for invalid or selectable items and false for
        // all others.
        h.check.setImageDrawable(new MymSelectionDrawable(h.check.getContext(), item.selected && selectable, item.invalid || selectable, primary));
        h.check.setOnClickListener(v -> { if (selectable) listener.onSelect(row.shop, item); });
        h.name.setText((item.limit ? "限  " : "") + safe(item.name));
        // Uses up to two decimals with trailing zeros dropped: 12.50 shows as "¥ 12.5", 10.0 as "¥
        // 10" and 3.456 as "¥ 3.46".
        h.price.setText("\u00A5 " + new DecimalFormat("0.##").format(item.price));
        // Quantities below one display as 1, so a stored 0 still shows "1".
        h.sku.setText(safe(item.skuDisplay)); h.quantity.setText(String.valueOf(Math.max(1, item.quantity)));
        h.minus.setTextColor(primary); h.plus.setTextColor(primary); h.delete.setTextColor(primary);
        // In editing mode only the delete button shows. The price, SKU and quantity stepper come
        // back when editing ends.
        h.delete.setVisibility(row.shop.editing ? View.VISIBLE : View.GONE);
        h.price.setVisibility(row.shop.editing ? View.GONE : View.VISIBLE);
        h.sku.setVisibility(row.shop.editing ? View.GONE : View.VISIBLE);
        h.minus.setVisibility(row.shop.editing ? View.GONE : View.VISIBLE);
        h.quantity.setVisibility(row.shop.editing ? View.GONE : View.VISIBLE);
        h.plus.setVisibility(row.shop.editing ? View.GONE : View.VISIBLE);
        h.root.setAlpha(item.invalid ? 0.55f : 1f); h.root.setBackgroundColor(item.invalid ? Color.rgb(0xf0, 0xf0, 0xf0) : Color.WHITE);
        // Clearing first stops a recycled holder from keeping the previous row's picture while the
        // new one loads, or at all when the thumbnail is blank.
        Picasso.with(h.image.getContext()).cancelRequest(h.image);
        h.image.setImageDrawable(null); if (!empty(item.thumbnail)) Picasso.with(h.image.getContext()).load(item.thumbnail).fit().centerCrop().into(h.image);
        // Sends a fixed step of -1 or +1. Any lower or upper limit on the quantity is left to the
        // listener.
        h.minus.setOnClickListener(v -> listener.onQuantity(row.shop, item, -1));
        h.plus.setOnClickListener(v -> listener.onQuantity(row.shop, item, 1));
        h.delete.setOnClickListener(v -> listener.onDelete(row.shop, item));
        // Opening the product is allowed only for valid items outside editing mode, and the name
        // uses the same rule.
        h.image.setOnClickListener(v -> { if (!item.invalid && !row.shop.editing) listener.onProduct(row.shop, item); });
        h.name.setOnClickListener(v -> { if (!item.invalid && !row.shop.editing) listener.onProduct(row.shop, item); });
    }

    @Override public int getItemCount() { return rows.size(); }
    /**
     * Returns false for out-of-range positions and for shop header rows.
     */
    public boolean isProductRow(int position) { return position >= 0 && position < rows.size() && rows.get(position).item != null; }
    public void requestDelete(int position) {
        // 只通知监听方删除，行本身不在此移除。
        if (isProductRow(position)) { Row row = rows.get(position); listener.onDelete(row.shop, row.item); }
        notifyItemChanged(position); // 重新绑定该行。
    }
    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }
    private static String safe(String s) { return s == null ? "" : s; }
    /**
     * A row's item is null for a shop header. Product rows reuse shop() and then set the item, so
     * both kinds of row always carry their shop.
     */
    static class Row { MymCartItem item; MymCartShop shop; static Row shop(MymCartShop s){Row r=new Row();r.shop=s;return r;} static Row product(MymCartShop s,MymCartItem i){Row r=shop(s);r.item=i;return r;} }
    static class ShopHolder extends RecyclerView.ViewHolder { ImageView icon; TextView name, edit; ShopHolder(View v){super(v);icon=v.findViewById(R.id.mym_cart_shop_icon);name=v.findViewById(R.id.mym_cart_shop_name);edit=v.findViewById(R.id.mym_cart_shop_edit);} }
    static class ItemHolder extends RecyclerView.ViewHolder { View root; ImageView check,image; TextView name,price,sku,minus,quantity,plus,delete;
        ItemHolder(View v){super(v);root=v;check=v.findViewById(R.id.mym_cart_check);image=v.findViewById(R.id.mym_cart_image);name=v.findViewById(R.id.mym_cart_name);price=v.findViewById(R.id.mym_cart_price);sku=v.findViewById(R.id.mym_cart_sku);minus=v.findViewById(R.id.mym_cart_minus);quantity=v.findViewById(R.id.mym_cart_quantity);plus=v.findViewById(R.id.mym_cart_plus);delete=v.findViewById(R.id.mym_cart_delete);} }
}
