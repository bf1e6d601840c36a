/*
 * Shows a category's products as either a grid or a single-column list, optionally followed by one
 * footer row that reads loading or end of list. replace and append fill the data list, while
 * setLoadingMore and setEndReached decide whether the footer exists and which kind it is.
 * getItemCount and getItemViewType both derive from those two flags plus the list size. Each
 * product row shows name, description, a styled price, up to two delivery tags and a sold-out or
 * ended overlay, and a tap hands the product to the listener. The display setters rebind
 * everything but return early when the value is unchanged.
 */
package com.belsatec.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatec.app.model.category.MymCateProduct;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class MymCateShopProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Product rows use GRID or ROW depending on the mode. The footer position uses LOADING or END.
     */
    private static final int TYPE_GRID = 1;
    private static final int TYPE_LOADING = 4;
    private static final int TYPE_ROW = 2;
    private static final int TYPE_END = 3;
    private static final String CART_IMAGE_URL = "https://images.example/Images/cateListShopcar.png";
    private final List<MymCateProduct> data = new ArrayList<>();
    private final OnProductClickListener listener;
    /**
     * True selects the grid layout and false the row layout. Both bind through the same Holder.
     */
    private boolean collection = true;
    /**
     * Controls the description line and the delivery tags together.
     */
    private boolean showSomeText = true;
    /**
     * endReached and loadingMore are never both true. setEndReached(true) clears loadingMore, and
     * setLoadingMore refuses to turn on once the end is reached.
     */
    private boolean endReached;
    private boolean loadingMore;

    public interface OnProductClickListener { void onProductClick(MymCateProduct product); }
    public MymCateShopProductAdapter(OnProductClickListener listener) { this.listener = listener; }

    /**
     * The footer flags are left as they were, so the footer state carries over from the previous
     * list.
     */
    public void replace(List<MymCateProduct> products) { data.clear(); if (products != null) data.addAll(products); notifyDataSetChanged(); }
    /**
     * Null or empty pages are ignored. Otherwise only the new range is announced: with 20 existing
     * items, 10 new ones are inserted at positions 20 to 29.
     */
    public void append(List<MymCateProduct> products) { if (products == null || products.isEmpty()) return; int start = data.size(); data.addAll(products); notifyItemRangeInserted(start, products.size()); }
    public void setCollection(boolean collection) { if (this.collection == collection) return; this.collection = collection; notifyDataSetChanged(); }
    public boolean isCollection() { return collection; }
    public void setShowSomeText(boolean showSomeText) { if (this.showSomeText == showSomeText) return; this.showSomeText = showSomeText; notifyDataSetChanged(); }

    public void setEndReached(boolean endReached) {
        // An empty list can never be marked as ended, so setEndReached(true) before any data
        // arrives leaves no footer.
        boolean value = endReached && !data.isEmpty();
        // 到底后结束加载态。
        if (value) loadingMore = false;
        if (this.endReached == value) return;
        this.endReached = value;
        notifyDataSetChanged();
    }

    public void setLoadingMore(boolean loadingMore) {
        // Requests are dropped while the list is empty or already at its end. For example, after
        // setEndReached(true), a call to setLoadingMore(true) changes nothing.
        boolean value = loadingMore && !data.isEmpty() && !endReached;
        if (this.loadingMore == value) return;
        this.loadingMore = value;
        notifyDataSetChanged();
    }

    @Override public int getItemViewType(int position) {
        // position equals data.size() only for the extra footer row that getItemCount adds. That
        // row shows loading when loadingMore is set and the end text otherwise.
        if (position == data.size()) return loadingMore ? TYPE_LOADING : TYPE_END;
        return collection ? TYPE_GRID : TYPE_ROW;
    }

    @NonNull
    @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Footers are inflated from their own layouts and are not passed through rpx scaling,
        // unlike product rows.
        if (viewType == TYPE_END || viewType == TYPE_LOADING) {
            View footer = LayoutInflater.from(parent.getContext())
                    .inflate(viewType == TYPE_LOADING ? R.layout.item_mym_product_loading : R.layout.item_mym_product_end, parent, false);
            return viewType == TYPE_LOADING ? new LoadingHolder(footer) : new EndHolder(footer);
        }
        int layout = viewType == TYPE_GRID ? R.layout.item_mym_cate_product_grid : R.layout.item_mym_cate_product_row;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        MymRpx.scaleDesignTree(parent.getContext(), view); // 按设计稿 rpx 缩放整棵视图。
        return new Holder(view);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder raw, int position) {
        // 页脚在瀑布流布局中占满整行。
        if (raw instanceof EndHolder || raw instanceof LoadingHolder) {
            ViewGroup.LayoutParams params = raw.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            return;
        }
        Holder holder = (Holder) raw;
        MymCateProduct item = data.get(position);
        holder.name.setText(safe(item.productName)); holder.desc.setText(safe(item.shortDescription));
        // Hidden when descriptions are turned off or the text is blank.
        holder.desc.setVisibility(showSomeText && !empty(item.shortDescription) ? View.VISIBLE : View.GONE);
        holder.price.setText(priceText(item));
        // The cart badge is the same fixed image for every row and is loaded again on each bind.
        Picasso.with(holder.cart.getContext()).load(CART_IMAGE_URL).fit().into(holder.cart);
        // Hidden when the branch name is blank, although the text is still set below.
        holder.shop.setVisibility(empty(item.shopBranchName) ? View.GONE : View.VISIBLE);
        holder.shop.setText("来自 " + safe(item.shopBranchName) + " >");
        // The tags are rebuilt on each bind because the holder may be recycled from another
        // product.
        holder.tags.removeAllViews(); holder.tags.setVisibility(showSomeText ? View.VISIBLE : View.GONE);
        if (showSomeText && item.allowDeliverTypes != null) {
            // Only the first two delivery types are considered. A blank entry among them is
            // skipped by addTag and not replaced by the third, so one blank in the first two gives
            // a single tag.
            int count = Math.min(2, item.allowDeliverTypes.size());
            for (int i = 0; i < count; i++) addTag(holder.tags, item.allowDeliverTypes.get(i));
        }
        Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        if (!empty(item.productImage)) Picasso.with(holder.image.getContext()).load(item.productImage).fit().centerCrop().into(holder.image);
        // Ended products and products with zero or negative stock both show the scrim and the
        // mask. When both hold, the ended label wins.
        boolean unavailable = item.overtime || item.stock <= 0d;
        holder.scrim.setVisibility(unavailable ? View.VISIBLE : View.GONE);
        holder.mask.setVisibility(unavailable ? View.VISIBLE : View.GONE);
        if (unavailable) holder.mask.setText(item.overtime ? "已结束" : "已售罄");
        holder.itemView.setOnClickListener(v -> { if (listener != null) listener.onProductClick(item); });
    }

    /**
     * Builds one outlined tag in the theme's primary colour. The text size, height, padding and
     * margins all go through MymRpx, and the border goes through MymThemeManager.rounded with the
     * screen density.
     */
    private void addTag(LinearLayout layout, String raw) {
        if (empty(raw)) return;
        TextView tag = new TextView(layout.getContext());
        MymRpx.setTextRpx(tag, 22f);
        tag.setText(raw);
        tag.setTextColor(MymThemeManager.get().primary()); tag.setGravity(Gravity.CENTER);
        int horizontal = MymRpx.px(layout.getContext(), 4f);
        tag.setPadding(horizontal, 0, horizontal, 0);
        tag.setBackground(MymThemeManager.rounded(Color.TRANSPARENT, 3f, 1, MymThemeManager.get().primary(), layout.getResources().getDisplayMetrics().density));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MymRpx.px(layout.getContext(), 32f));
        params.rightMargin = MymRpx.px(layout.getContext(), 10f); params.bottomMargin = MymRpx.px(layout.getContext(), 14f);
        tag.setLayoutParams(params); layout.addView(tag);
    }

    /**
     * Builds the sale price, an optional unit and an optional market price. For example,
     * minSalePrice 12.5, measureUnit " kg " and marketPrice 15 give "¥12.5/kg  ¥15". The decimal
     * "5" at 4..5 shrinks to 0.67, "/kg" at 5..8 shrinks and turns grey, and "  ¥15" from 8 to the
     * end shrinks, turns grey and is struck through.
     */
    private CharSequence priceText(MymCateProduct item) {
        int gray = Color.rgb(0xc2, 0xc2, 0xc2);
        String prefix = "\u00A5" + format(item.minSalePrice);
        String unit = item.measureUnit == null ? "" : item.measureUnit.trim();
        unit = unit.length() == 0 ? "" : "/" + unit;
        // The market price appears only when it is higher than the sale price. An equal or lower
        // value is left out.
        String market = item.marketPrice > item.minSalePrice ? "  \u00A5" + format(item.marketPrice) : "";
        SpannableString text = new SpannableString(prefix + unit + market);
        // Only the digits after the decimal separator shrink. A whole price such as "¥12" has no
        // separator and keeps full size.
        int decimal = prefix.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        if (decimal >= 0 && decimal + 1 < prefix.length())
            text.setSpan(new RelativeSizeSpan(0.67f), decimal + 1, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (unit.length() > 0) {
            int start = prefix.length();
            text.setSpan(new RelativeSizeSpan(0.67f), start, start + unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(gray), start, start + unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (market.length() > 0) {
            int start = prefix.length() + unit.length();
            text.setSpan(new RelativeSizeSpan(0.67f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(gray), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StrikethroughSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private static String format(double value) { return new DecimalFormat("0.##").format(value); }
    private static boolean empty(String value) { return value == null || value.trim().length() == 0; }
    /**
     * Adds one footer row when either flag is set and the list has data.
     */
    @Override public int getItemCount() { return data.size() + (((loadingMore || endReached) && !data.isEmpty()) ? 1 : 0); }
    private static String safe(String value) { return value == null ? "" : value; }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image, cart; final View scrim; final TextView mask, name, desc, price, shop; final LinearLayout tags;
        Holder(View view) {
            super(view); image = view.findViewById(R.id.mym_cate_product_image); mask = view.findViewById(R.id.mym_cate_product_mask);
            scrim = view.findViewById(R.id.mym_cate_product_unavailable_scrim); cart = view.findViewById(R.id.mym_cate_product_cart); name = view.findViewById(R.id.mym_cate_product_name);
            desc = view.findViewById(R.id.mym_cate_product_desc); price = view.findViewById(R.id.mym_cate_product_price);
            shop = view.findViewById(R.id.mym_cate_product_shop); tags = view.findViewById(R.id.mym_cate_product_tags);
        }
    }

    /** 加载中页脚。 */
    static class LoadingHolder extends RecyclerView.ViewHolder { LoadingHolder(View view) { super(view); } }

    /** 已到底页脚。 */
    static class EndHolder extends RecyclerView.ViewHolder { EndHolder(View view) { super(view); } }
}
