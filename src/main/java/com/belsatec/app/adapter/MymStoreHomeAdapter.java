/*
 * Feeds a RecyclerView with one header row, one row per seckill product and one footer row, so
 * adapter positions run header at 0, products at 1 to n and footer at n + 1. Callers push data
 * through replaceProducts, appendProducts, setHeader, setBottomPicture and setReachedEnd, and each
 * of these sends the narrowest change notification that covers what it touched. Binding reads the
 * shared lists and flags at bind time, so any change that skips a notify stays invisible until the
 * row is rebound. Every row is sized from a 750-unit design width through rpx, and product rows
 * are tinted from the current theme colours. Clicks on banners, products and the search bar are
 * forwarded to the Listener given at construction.
 */
package com.belsatec.app.adapter;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belsatec.app.component.viewmodule.MymBannerView;
import com.belsatec.app.model.store.MymSeckillProduct;
import com.belsatec.app.model.viewmodule.MymModuleItem;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MymStoreHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks for user taps; the adapter calls them directly from click handlers and never
     * checks the listener for null.
     */
    public interface Listener {
        void onBannerClick(MymModuleItem item);
        void onProductClick(MymSeckillProduct product);
        void onSearchClick();
    }

    /**
     * View type values returned by getItemViewType and compared in onCreateViewHolder; the header
     * and footer types each map to exactly one fixed position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PRODUCT = 1;
    private static final int TYPE_FOOTER = 2;

    private final Listener listener;
    private final List<MymSeckillProduct> products = new ArrayList<>();
    private final List<MymModuleItem> banners = new ArrayList<>();
    /**
     * Affects only the footer's end label, and only when there are products and no bottom picture.
     */
    private boolean reachedEnd;
    private boolean staticHeader;
    private String bottomPicture;
    /**
     * Default tint used until setTheme supplies the theme's colours.
     */
    private int primaryColor = Color.parseColor("#FE553F");
    private int primaryTextColor = Color.WHITE;

    public MymStoreHomeAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Redraws every row, because both the product ticket backgrounds and the action buttons read
     * these colours during binding.
     */
    public void setTheme(MymThemeManager theme) {
        primaryColor = theme.primary();
        primaryTextColor = theme.primaryText();
        notifyDataSetChanged();
    }

    /**
     * A null list leaves the adapter with no products, so only the header and footer rows remain.
     */
    public void replaceProducts(List<MymSeckillProduct> rows) {
        products.clear();
        if (rows != null) products.addAll(rows);
        notifyDataSetChanged();
    }

    /**
     * The + 1 skips the header row; with 10 products, appending 5 inserts positions 11 to 15 and
     * pushes the footer from 11 to 16.
     */
    public void appendProducts(List<MymSeckillProduct> rows) {
        if (rows == null || rows.isEmpty()) return;
        int start = products.size() + 1;
        products.addAll(rows);
        notifyItemRangeInserted(start, rows.size());
    }

    public void setHeader(List<MymModuleItem> rows) {
        setHeader(rows, false);
    }

    /**
     * Only position 0 is refreshed because the banners and the static flag are read solely by
     * bindHeader.
     */
    public void setHeader(List<MymModuleItem> rows, boolean staticImageHeader) {
        banners.clear();
        if (rows != null) banners.addAll(rows);
        staticHeader = staticImageHeader;
        notifyItemChanged(0);
    }

    public void setBottomPicture(String url) {
        bottomPicture = url;
        notifyDataSetChanged();
    }

    /**
     * getItemCount() - 1 is always the footer position, because the count is products plus the two
     * fixed rows.
     */
    public void setReachedEnd(boolean reachedEnd) {
        this.reachedEnd = reachedEnd;
        notifyItemChanged(getItemCount() - 1);
    }

    public int getProductCount() {
        return products.size();
    }

    /**
     * With no products the footer sits at position 1, directly below the header.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        if (position == products.size() + 1) return TYPE_FOOTER;
        return TYPE_PRODUCT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_mym_store_header, parent, false);
            MymRpx.scaleDesignTree(parent.getContext(), view);
            return new HeaderHolder(view);
        }
        if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.item_mym_store_footer, parent, false);
            MymRpx.scaleDesignTree(parent.getContext(), view);
            return new FooterHolder(view);
        }
        View view = inflater.inflate(R.layout.item_mym_store_seckill, parent, false);
        MymRpx.scaleDesignTree(parent.getContext(), view);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        } else {
            // Subtracting 1 maps the adapter position back to a list index because the header
            // occupies position 0.
            bindProduct((ProductHolder) holder, products.get(position - 1));
        }
    }

    /**
     * The static image is shown only when the static flag is set and at least one banner exists,
     * and then only the first banner is used; the carousel is shown only for a non-empty list
     * without the static flag, and with an empty list both stay hidden.
     */
    private void bindHeader(HeaderHolder holder) {
        boolean showStatic = staticHeader && !banners.isEmpty();
        holder.banner.setVisibility(showStatic || banners.isEmpty() ? View.GONE : View.VISIBLE);
        holder.staticImage.setVisibility(showStatic ? View.VISIBLE : View.GONE);
        if (showStatic) {
            MymModuleItem item = banners.get(0);
            holder.bindStatic(item.picture);
            holder.staticImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBannerClick(item);
                }
            });
        } else {
            // This branch also runs with an empty list, so the carousel receives an empty item
            // list while hidden.
            holder.banner.setItems(banners, new MymBannerView.Listener() {
                @Override
                public void onBannerClick(MymModuleItem item) {
                    listener.onBannerClick(item);
                }
            });
        }
        if (holder.search != null) {
            holder.search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSearchClick();
                }
            });
        }
    }

    /**
     * The whole row and the action button both report the same product, whatever its stock.
     */
    private void bindProduct(ProductHolder holder, MymSeckillProduct item) {
        holder.image.setImageURI(TextUtils.isEmpty(item.productImage) ? null : Uri.parse(item.productImage));
        holder.name.setText(item.productName);
        holder.description.setText(item.shortDescription);
        holder.description.setVisibility(TextUtils.isEmpty(item.shortDescription) ? View.GONE : View.VISIBLE);
        String delivery = item.deliveryText();
        holder.delivery.setText(delivery);
        holder.delivery.setVisibility(TextUtils.isEmpty(delivery) ? View.GONE : View.VISIBLE);
        // A non-empty endDate is shown with the fixed suffix appended; otherwise the raw
        // timeDescription is shown.
        holder.time.setText(TextUtils.isEmpty(item.endDate) ? item.timeDescription : item.endDate + "结束");
        holder.marketPrice.setText("¥" + price(item.marketPrice));
        // Stock of zero or below always wins over the server's status title; an empty title falls
        // back to a fixed default label.
        String action = item.stock <= 0 ? "已抢光" : item.timeStatusTitle;
        holder.action.setText(TextUtils.isEmpty(action) ? "立即抢" : action);
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        holder.rightPanel.setBackground(ticketBackground(primaryColor, density));
        // Sold-out items get a fixed grey fill while keeping the primary-coloured stroke passed as
        // the fourth argument.
        holder.action.setBackground(MymThemeManager.rounded(
                item.stock <= 0 ? Color.parseColor("#FFB4B4B4") : primaryColor,
                22f, 0, primaryColor, density));
        holder.action.setTextColor(primaryTextColor);
        // Keeps the primary hue at 32 percent opacity, so the dots follow the theme colour.
        holder.ticketDots.setTextColor(light(primaryColor, 0.32f));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductClick(item);
            }
        });
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductClick(item);
            }
        });
    }

    private void bindFooter(FooterHolder holder) {
        // The end label appears only when paging has finished, the list is not empty and no bottom
        // picture replaces it.
        holder.end.setVisibility(reachedEnd && products.size() > 0 && TextUtils.isEmpty(bottomPicture)
                ? View.VISIBLE : View.GONE);
        holder.image.setVisibility(TextUtils.isEmpty(bottomPicture) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(bottomPicture)) {
            holder.image.setAspectRatio(0.569044f);
            holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // Animated images start playing on their own once the picture has loaded.
            holder.image.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(bottomPicture)
                    .setAutoPlayAnimations(true)
                    .build());
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the footer, which are always present even with no
        // products.
        return products.size() + 2;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final View search;
        final MymBannerView banner;
        final SimpleDraweeView staticImage;

        /**
         * The header layout may hold either a ready MymBannerView or a plain container in the
         * banner slot, and the constructor adapts to both by creating and inserting a carousel
         * when needed.
         */
        HeaderHolder(View itemView) {
            super(itemView);
            search = itemView.findViewById(R.id.mym_store_search);
            // The inner search box is hidden whenever it exists, and the outer search view is
            // resized to 72 design units.
            View oldInner = itemView.findViewById(R.id.mym_store_search_box);
            if (oldInner != null) oldInner.setVisibility(View.GONE);
            if (search != null) search.getLayoutParams().height = rpx(itemView, 72);
            View bannerSlot = itemView.findViewById(R.id.mym_store_banner);
            if (bannerSlot instanceof MymBannerView) {
                banner = (MymBannerView) bannerSlot;
            } else {
                banner = new MymBannerView(itemView.getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (bannerSlot instanceof ViewGroup) {
                    ((ViewGroup) bannerSlot).addView(banner, params);
                } else if (itemView instanceof ViewGroup) {
                    ((ViewGroup) itemView).addView(banner, params);
                }
            }
            // The static image is attached inside a plain ViewGroup banner slot, or beside a ready
            // carousel in its parent; it starts hidden and bindHeader toggles it.
            staticImage = new SimpleDraweeView(itemView.getContext());
            staticImage.setAspectRatio(2.145f);
            staticImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            if (bannerSlot instanceof MymBannerView) {
                if (bannerSlot.getParent() instanceof ViewGroup) {
                    ViewGroup slotParent = (ViewGroup) bannerSlot.getParent();
                    slotParent.addView(staticImage, slotParent.indexOfChild(bannerSlot) + 1,
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else if (bannerSlot instanceof ViewGroup) {
                ((ViewGroup) bannerSlot).addView(staticImage, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            staticImage.setVisibility(View.GONE);
            banner.setAspectRatio(0.466f);
            // Applies a 20-unit margin on all four sides of the banner slot, but only when its
            // parent gives it margin layout parameters.
            if (bannerSlot != null && bannerSlot.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bannerSlot.getLayoutParams();
                int margin = rpx(itemView, 20);
                params.setMargins(margin, margin, margin, margin);
                bannerSlot.setLayoutParams(params);
            }
        }

        /**
         * Passing the old controller lets Fresco reuse it between rebinds; once the final image is
         * set, the view adopts the image's own ratio, so a 1000 by 500 picture changes the view to
         * 2.0.
         */
        void bindStatic(String url) {
            staticImage.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .setOldController(staticImage.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            if (imageInfo != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                                staticImage.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                            }
                        }
                    })
                    .build());
        }
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final TextView name;
        final TextView description;
        final TextView delivery;
        final TextView time;
        final TextView marketPrice;
        final TextView action;
        final TextView ticketDots;
        final View rightPanel;
        final View cutoutTop;
        final View cutoutBottom;

        /**
         * Every view id looked up here must exist in the product layout, because
         * applyRpxDimensions dereferences them all without null checks.
         */
        ProductHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.mym_store_product_image);
            name = itemView.findViewById(R.id.mym_store_product_name);
            description = itemView.findViewById(R.id.mym_store_product_description);
            delivery = itemView.findViewById(R.id.mym_store_product_delivery);
            time = itemView.findViewById(R.id.mym_store_product_time);
            marketPrice = itemView.findViewById(R.id.mym_store_market_price);
            action = itemView.findViewById(R.id.mym_store_action);
            ticketDots = itemView.findViewById(R.id.mym_store_ticket_dots);
            rightPanel = itemView.findViewById(R.id.mym_store_right_panel);
            cutoutTop = itemView.findViewById(R.id.mym_store_cutout_top);
            cutoutBottom = itemView.findViewById(R.id.mym_store_cutout_bottom);
            applyRpxDimensions();
        }

        /**
         * Sizes the row to 180 design units tall and fits the contents inside it; the image, info
         * block and price views must have margin layout parameters or the casts throw.
         */
        private void applyRpxDimensions() {
            ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
            itemParams.height = rpx(itemView, 180);
            if (itemParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) itemParams;
                margin.leftMargin = rpx(itemView, 20);
                margin.rightMargin = rpx(itemView, 20);
                // The bottom gap uses density-independent pixels rather than design units, so it
                // stays the same physical size on wider screens.
                margin.bottomMargin = dp(itemView, 10);
            }
            itemView.setLayoutParams(itemParams);

            ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
            imageParams.width = rpx(itemView, 160);
            imageParams.height = rpx(itemView, 160);
            imageParams.leftMargin = rpx(itemView, 10);
            imageParams.topMargin = rpx(itemView, 10);
            image.setLayoutParams(imageParams);
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            image.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(rpx(itemView, 10)));

            View info = itemView.findViewById(R.id.mym_store_product_info);
            info.setPadding(0, rpx(itemView, 15), 0, 0);
            ViewGroup.MarginLayoutParams infoParams = (ViewGroup.MarginLayoutParams) info.getLayoutParams();
            infoParams.leftMargin = dp(itemView, 5);
            infoParams.rightMargin = dp(itemView, 5);
            info.setLayoutParams(infoParams);

            ViewGroup.LayoutParams nameParams = name.getLayoutParams();
            // A 68-unit box with font padding off fits two lines of 26-unit text, and longer names
            // end with an ellipsis.
            nameParams.height = rpx(itemView, 68);
            name.setLayoutParams(nameParams);
            name.setMinHeight(0);
            name.setMaxHeight(rpx(itemView, 68));
            name.setMaxLines(2);
            name.setEllipsize(TextUtils.TruncateAt.END);
            description.getLayoutParams().height = rpx(itemView, 30);
            delivery.getLayoutParams().height = rpx(itemView, 34);
            delivery.setMinWidth(rpx(itemView, 50));

            rightPanel.getLayoutParams().width = rpx(itemView, 180);
            ticketDots.getLayoutParams().width = rpx(itemView, 20);
            ViewGroup.MarginLayoutParams priceParams =
                    (ViewGroup.MarginLayoutParams) marketPrice.getLayoutParams();
            priceParams.topMargin = rpx(itemView, 40);
            marketPrice.setLayoutParams(priceParams);
            ViewGroup.LayoutParams actionParams = action.getLayoutParams();
            actionParams.width = rpx(itemView, 140);
            actionParams.height = rpx(itemView, 60);
            action.setLayoutParams(actionParams);
            // Each 20-unit cutout is shifted by half its size, 10 units, so it straddles the top
            // or bottom edge of the row.
            resize(cutoutTop, rpx(itemView, 20), rpx(itemView, 20));
            resize(cutoutBottom, rpx(itemView, 20), rpx(itemView, 20));
            cutoutTop.setTranslationY(-rpx(itemView, 10));
            cutoutBottom.setTranslationY(rpx(itemView, 10));

            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, rpx(itemView, 26));
            name.setIncludeFontPadding(false);
            name.setLineSpacing(0f, 1f);
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, rpx(itemView, 22));
            description.setIncludeFontPadding(false);
            delivery.setTextSize(TypedValue.COMPLEX_UNIT_PX, rpx(itemView, 20));
            delivery.setIncludeFontPadding(false);
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, rpx(itemView, 22));
            time.setIncludeFontPadding(false);
            marketPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, rpx(itemView, 40));
            marketPrice.setIncludeFontPadding(false);
            action.setTextSize(TypedValue.COMPLEX_UNIT_PX, rpx(itemView, 30));
            action.setIncludeFontPadding(false);
        }

        private void resize(View view, int width, int height) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final TextView end;
        final SimpleDraweeView image;

        FooterHolder(View itemView) {
            super(itemView);
            end = itemView.findViewById(R.id.mym_store_end);
            image = itemView.findViewById(R.id.mym_store_bottom_image);
        }
    }

    /**
     * Prints at most two decimals and no trailing zeros, so 12.50 becomes 12.5 and 9.0 becomes 9.
     */
    private static String price(double value) {
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * Changes only the alpha; a ratio of 0.32 gives round(81.6) = 82 out of 255.
     */
    private static int light(int color, float ratio) {
        return Color.argb(Math.round(255f * ratio), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A ratio of 0 yields white and 1 yields the original colour; for a channel of 0, a ratio of
     * 0.11 gives 227 and 0.15 gives 217.
     */
    private static int blendWithWhite(int color, float ratio) {
        return Color.rgb(
                Math.round(255f + (Color.red(color) - 255f) * ratio),
                Math.round(255f + (Color.green(color) - 255f) * ratio),
                Math.round(255f + (Color.blue(color) - 255f) * ratio));
    }

    /**
     * Draws a diagonal wash from white toward two faint tints of the primary colour.
     */
    private static GradientDrawable ticketBackground(int primary, float density) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{
                        Color.WHITE,
                        blendWithWhite(primary, 0.11f),
                        blendWithWhite(primary, 0.15f)
                });
        float radius = 10f * density;
        // Radii come in x,y pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // only the right-hand corners are rounded, by 10 dp.
        drawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        return drawable;
    }

    // Scales a size given against a 750-unit-wide design to the screen width.
    private static int rpx(View view, int value) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // On a 1080-pixel-wide screen, 180 design units give 1080 * 180 / 750 = 259.2, which
        // rounds to 259 pixels.
        return Math.round(metrics.widthPixels * value / 750f);
    }

    /**
     * Converts dp to pixels by screen density, so 10 at density 3.0 gives 30 pixels.
     */
    private static int dp(View view, int value) {
        return Math.round(view.getResources().getDisplayMetrics().density * value);
    }
}
