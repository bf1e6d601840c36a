/*
 * Turns a list of page modules, each a numeric type code plus a JSON content object, into views
 * for a RecyclerView and reports taps to a Listener. submitList replaces the whole list, and every
 * bind builds the module's view tree from scratch, with no reuse between binds. createModule picks
 * a builder by type code, and each builder reads its content through small null-tolerant JSON
 * helpers. Taps on items become onModuleClick calls with a link type and link. The type-56 block
 * keeps its selected tab inside the module's own content object and redraws the list after each
 * tab change.
 */
package com.belsatec.app.component.viewmodule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belsatec.app.model.viewmodule.MymModuleItem;
import com.belsatec.app.model.viewmodule.MymViewModule;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MymViewModuleAdapter extends RecyclerView.Adapter<MymViewModuleAdapter.Holder> {

    /**
     * Callbacks for user actions. The adapter checks for a null listener before each call, so a
     * null listener turns taps into no-ops.
     */
    public interface Listener {
        void onModuleClick(int linkType, String link);

        void onSearchClick();

        /**
         * Receives the type-56 module's live content object, which the adapter also writes tab
         * state into, plus the tab index after it has been clamped into range.
         */
        void onLoadMore(JsonObject content, int selectedIndex);
    }

    /**
     * Owned by the adapter: submitList copies entries in and nothing else changes the list, so
     * positions match getItemCount until the next submit.
     */
    private final List<MymViewModule> modules = new ArrayList<>();
    /**
     * One shared Gson instance reused by items() for every JSON array parse.
     */
    private final Gson gson = new Gson();
    private final Listener listener;

    public MymViewModuleAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Clears and refills the list, then forces a full rebind. A null argument leaves the adapter
     * empty rather than failing.
     */
    public void submitList(List<MymViewModule> newModules) {
        modules.clear();
        if (newModules != null) {
            modules.addAll(newModules);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row is a bare FrameLayout shell; Holder relies on this when it casts itemView, and
        // onBindViewHolder fills it each time.
        FrameLayout root = new FrameLayout(parent.getContext());
        root.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Holders are recycled, so the previous module's view must be removed first, or the new
        // one would stack on top of it.
        holder.root.removeAllViews();
        MymViewModule module = modules.get(position);
        View moduleView = createModule(holder.root.getContext(), module);
        // The module view needs FrameLayout params to sit in the shell. Only margins carry over
        // from the builder's own params; the width and height set by a builder are replaced by
        // full width and wrap content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams source = moduleView.getLayoutParams();
        // Builders that never set params, or set ones without margins, get zero margins here.
        if (source instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams sourceParams = (ViewGroup.MarginLayoutParams) source;
            params.setMargins(sourceParams.leftMargin, sourceParams.topMargin, sourceParams.rightMargin,
                    sourceParams.bottomMargin);
        }
        holder.root.addView(moduleView, params);
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    // Picks the view builder for the module's type code
    private View createModule(Context context, MymViewModule module) {
        // Type codes 54 and 55 share one builder, 51 gets a fixed four-image row, and any code not
        // listed falls through to the generic image row, so unknown types still render something.
        switch (module.type) {
            case 9:
                return createBanner(context, module.content);
            case 8:
                return createCategory(context, module.content);
            case 2:
                return createTitle(context, module.content);
            case 50:
                return createPromotion(context, module.content);
            case 6:
                return createSearch(context);
            case 1:
                return createHtml(context, module.content);
            case 54:
            case 55:
                return createFullImages(context, module.content);
            case 51:
                return createImageRow(context, items(module.content, "dataset"), 4, 126);
            case 11:
                return createSpace(context, module.content);
            case 56:
                return createTemplate56(context, module.content);
            default:
                return createGenericImages(context, module.content);
        }
    }

    /**
     * Exposes the same builders for callers outside the RecyclerView; the returned view is not
     * attached to any parent and carries the builder's own layout params.
     */
    public View createModuleView(Context context, MymViewModule module) {
        return createModule(context, module);
    }

    private View createBanner(Context context, JsonObject content) {
        MymBannerView banner = new MymBannerView(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins reach the screen because onBindViewHolder copies margins from the view's
        // own params.
        p.setMargins(dp(context, 10), dp(context, 10), dp(context, 10), dp(context, 4));
        banner.setLayoutParams(p);
        // Every banner item's tap goes through dispatch, the same path as the other image modules.
        banner.setItems(items(content, "dataset"), item -> dispatch(item));
        return banner;
    }

    /**
     * Lays out the dataset as rows of five equal-width cells, each an icon above a one-line title.
     * An empty dataset yields only the padded empty container.
     */
    private View createCategory(Context context, JsonObject content) {
        List<MymModuleItem> items = items(content, "dataset");
        LinearLayout outer = vertical(context);
        outer.setPadding(0, dp(context, 4), 0, 0);
        int perPage = 5;
        // Example: seven items give two rows, offset 0 with items 0 to 4 and offset 5 with items 5
        // and 6.
        for (int offset = 0; offset < items.size(); offset += perPage) {
            LinearLayout page = horizontal(context);
            page.setGravity(Gravity.TOP);
            int end = Math.min(offset + perPage, items.size());
            for (int i = offset; i < end; i++) {
                MymModuleItem item = items.get(i);
                LinearLayout cell = vertical(context);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setPadding(dp(context, 2), dp(context, 11), dp(context, 2), dp(context, 3));
                SimpleDraweeView image = image(context, 10);
                cell.addView(image, new LinearLayout.LayoutParams(dp(context, 58), dp(context, 58)));
                setImage(image, item.picture);
                TextView title = text(context, item.displayTitle(), 12, "#555555", Gravity.CENTER);
                title.setMaxLines(1);
                cell.addView(title, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp(context, 30)));
                cell.setOnClickListener(v -> dispatch(item));
                page.addView(cell, new LinearLayout.LayoutParams(
                        0,
                        dp(context, 100),
                        1f));
            }
            // Pads the last row with Space views up to five slots so partial rows keep the same
            // cell width; the seven-item example adds three spaces to its second row.
            for (int i = end; i < offset + perPage; i++) {
                page.addView(new Space(context), new LinearLayout.LayoutParams(
                        0,
                        dp(context, 100),
                        1f));
            }
            outer.addView(page, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(context, 100)));
        }
        return outer;
    }

    /**
     * Builds a two-column block: the flash-sale card on the left fills the full height, and the
     * hot-selling and bank cards stack on the right. All come from separate keys in one content
     * object.
     */
    private View createPromotion(Context context, JsonObject content) {
        LinearLayout root = horizontal(context);
        root.setPadding(dp(context, 10), dp(context, 7), dp(context, 10), dp(context, 4));

        List<MymModuleItem> flashSale = items(content, "flashsalelist");
        List<MymModuleItem> hotSelling = items(content, "hotsellinglist");
        List<MymModuleItem> bank = items(content, "banklist");

        LinearLayout left = promotionCard(
                context,
                string(content, "flashsaletitle"),
                string(content, "flashsalesmalltitle"),
                flashSale,
                true);

        LinearLayout right = vertical(context);
        LinearLayout rightTop = promotionCard(
                context,
                string(content, "hotsellingtitle"),
                string(content, "hotsellingsmalltitle"),
                hotSelling,
                false);
        // Both right-hand cards have weight 1 and zero height, so they split the right column's
        // height equally, minus the 6dp gap above the lower card.
        right.addView(rightTop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout.LayoutParams rightBottomParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        rightBottomParams.topMargin = dp(context, 6);
        LinearLayout rightBottom = promotionCard(
                context,
                string(content, "banktitle"),
                string(content, "banksmalltitle"),
                bank,
                false);
        right.addView(rightBottom, rightBottomParams);

        // The two columns share weight 1 each at a fixed height, so they get equal widths after
        // the left column's right margin is taken out.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, dp(context, 298), 1f);
        leftParams.rightMargin = dp(context, 6);
        root.addView(left, leftParams);
        root.addView(right, new LinearLayout.LayoutParams(0, dp(context, 298), 1f));
        return root;
    }

    /**
     * Builds one titled card. A large card shows only the first item as a single image; otherwise
     * up to two items sit side by side. Extra items in the list are never shown.
     */
    private LinearLayout promotionCard(Context context, String title, String subTitle, List<MymModuleItem> items,
            boolean large) {
        LinearLayout card = vertical(context);
        card.setBackgroundResource(R.drawable.bg_mym_card);

        LinearLayout head = horizontal(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(dp(context, 10), 0, dp(context, 8), 0);
        TextView titleView = text(context, title, 13, "#222222", Gravity.CENTER_VERTICAL);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        head.addView(titleView, new LinearLayout.LayoutParams(0, dp(context, 38), 1f));
        // The subtitle chip is added only for a non-empty subtitle, so a missing key leaves the
        // title alone in the header.
        if (subTitle != null && subTitle.length() > 0) {
            TextView chip = text(context, subTitle, 10, "#FF5A25", Gravity.CENTER);
            chip.setBackgroundResource(R.drawable.bg_mym_category_chip);
            head.addView(chip, new LinearLayout.LayoutParams(dp(context, 62), dp(context, 22)));
        }
        card.addView(head);

        if (large) {
            // With an empty list the image view is still added, keeping the card's layout, but it
            // has no image and no click handler.
            MymModuleItem item = items.isEmpty() ? null : items.get(0);
            SimpleDraweeView image = image(context, 8);
            if (item != null) {
                setImage(image, item.picture);
                image.setOnClickListener(v -> dispatch(item));
            }
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    100,
                    1f);
            p.setMargins(dp(context, 8), 0, dp(context, 8), dp(context, 8));
            card.addView(image, p);
        } else {
            LinearLayout row = horizontal(context);
            // Caps the row at two images; an empty list leaves an empty row that still takes the
            // remaining height.
            int count = Math.min(2, items.size());
            for (int i = 0; i < count; i++) {
                MymModuleItem item = items.get(i);
                SimpleDraweeView image = image(context, 7);
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                setImage(image, item.picture);
                image.setOnClickListener(v -> dispatch(item));
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        0,
                        dp(context, 96),
                        1f);
                // Outer edges get 8dp and the inner gap 3dp per side. With two items: first is 8
                // left and 3 right, second is 3 left and 8 right. A single item gets 8 on both
                // sides.
                p.leftMargin = dp(context, i == 0 ? 8 : 3);
                p.rightMargin = dp(context, i == count - 1 ? 8 : 3);
                row.addView(image, p);
            }
            card.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f));
        }
        return card;
    }

    /**
     * Shows at most count items with equal weights, so fewer items make each image wider rather
     * than leaving gaps. The height parameter is passed through dp like every other size.
     */
    private View createImageRow(Context context, List<MymModuleItem> items, int count, int heightDp) {
        LinearLayout row = horizontal(context);
        row.setPadding(dp(context, 12), dp(context, 4), dp(context, 12), 0);
        int actual = Math.min(count, items.size());
        for (int i = 0; i < actual; i++) {
            MymModuleItem item = items.get(i);
            SimpleDraweeView image = image(context, 8);
            setImage(image, item.picture);
            image.setOnClickListener(v -> dispatch(item));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0,
                    dp(context, heightDp),
                    1f);
            p.leftMargin = dp(context, 2);
            p.rightMargin = dp(context, 2);
            row.addView(image, p);
        }
        return row;
    }

    /**
     * Stacks each dataset image at full width. 3.2 is only the starting ratio; setWidthFixImage
     * replaces it with the loaded image's real ratio.
     */
    private View createFullImages(Context context, JsonObject content) {
        LinearLayout root = vertical(context);
        root.setPadding(0, 0, 0, 0);
        List<MymModuleItem> items = items(content, "dataset");
        for (MymModuleItem item : items) {
            SimpleDraweeView image = image(context, 8);
            image.setAspectRatio(3.2f);
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            setWidthFixImage(image, item.picture);
            image.setOnClickListener(v -> dispatch(item));
            root.addView(image, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    private View createGenericImages(Context context, JsonObject content) {
        List<MymModuleItem> items = items(content, "dataset");
        // Falls back to the goodslist key only when dataset is missing, not an array, or empty.
        if (items.isEmpty()) {
            items = items(content, "goodslist");
        }
        // Clamps the slot count to 1..4. With no items the count is 1 but nothing is added, so the
        // row is empty apart from padding.
        return createImageRow(context, items, Math.min(4, Math.max(1, items.size())), 110);
    }

    /**
     * Builds a tabbed product block: optional header image, a tab bar, a product grid for the
     * selected tab, and a load-more footer. The selected tab lives in the content object itself,
     * so it survives rebinds of this same module data.
     */
    private View createTemplate56(Context context, JsonObject content) {
        LinearLayout root = vertical(context);
        // Returns an empty vertical layout for missing content, since every later step reads
        // content.
        if (content == null) {
            return root;
        }
        root.setPadding(0, 0, 0, 0);
        root.setBackgroundColor(color(content, "backgroundcolor", Color.WHITE));

        JsonObject headerImage = object(content, "headerimage");
        String headerPic = string(headerImage, "pic");
        // The header is added only when headerimage has a non-empty pic; a missing or non-object
        // headerimage gives an empty string here.
        if (!TextUtils.isEmpty(headerPic)) {
            SimpleDraweeView image = image(context, 0);
            image.setAspectRatio(3.2f);
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            setWidthFixImage(image, headerPic);
            root.addView(image, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        JsonArray tabs = array(content, "tablist");
        // A single tab gets no tab bar; its goods are still shown below.
        if (tabs.size() > 1) {
            LinearLayout tabBar = horizontal(context);
            tabBar.setGravity(Gravity.CENTER_VERTICAL);
            tabBar.setBackgroundColor(color(content, "headerfootercolor", Color.WHITE));
            tabBar.setPadding(0, 0, 0, 0);
            for (int i = 0; i < tabs.size(); i++) {
                JsonObject tab = object(tabs.get(i));
                String fontColor = string(content, "fontcolor");
                // An empty fontcolor falls back to a fixed red for the active tab label.
                if (TextUtils.isEmpty(fontColor)) {
                    fontColor = "#F44336";
                }
                String title = string(tab, "title");
                int activeIndex = intValue(content, "selectedIndex", 0);
                TextView label = text(context, title, 15, i == activeIndex ? fontColor : "#222222",
                        Gravity.CENTER);
                if (i == activeIndex) {
                    label.setTypeface(Typeface.DEFAULT_BOLD);
                }
                int index = i;
                // A tab tap writes the new index, and the tab's id if it has one, into the shared
                // content object, then rebinds every row. The rebuild reads selectedIndex back, so
                // this write is what switches the shown goods and the highlight.
                label.setOnClickListener(v -> {
                    content.addProperty("selectedIndex", index);
                    // Takes the first non-empty value among item_id, itemId and id, so a tab with
                    // only id still sets isdefault.
                    String itemId = first(tab, "item_id", "itemId", "id");
                    if (!TextUtils.isEmpty(itemId)) {
                        content.addProperty("isdefault", itemId);
                    }
                    notifyDataSetChanged();
                });
                tabBar.addView(label, new LinearLayout.LayoutParams(0, dp(context, 40), 1f));
            }
            root.addView(tabBar);
        }

        int selectedIndex = intValue(content, "selectedIndex", 0);
        // Clamps a stored index that does not point at a tab; for example, three tabs with a
        // stored 5 show tab 0's goods.
        if (selectedIndex < 0 || selectedIndex >= tabs.size()) {
            selectedIndex = 0;
        }
        JsonObject selectedTab = tabs.size() == 0 ? null : object(tabs.get(selectedIndex));
        // Goods come from the selected tab under any of several key spellings. The module's own
        // goods are used only when the tab has none, including when there are no tabs.
        JsonArray goods = arrayAny(selectedTab, "goods", "Goods", "data", "Data", "productlist", "ProductList");
        if (goods.size() == 0) {
            goods = arrayAny(content, "goods", "Goods", "data", "Data", "productlist", "ProductList");
        }
        // Layout 4 is one horizontal row of fixed 150dp cards, 1 is two columns, 5 is three
        // columns, and any other value, including the default when missing, is two columns too,
        // because the default is 1.
        int layout = intValue(content, "layout", 1);
        LinearLayout grid;
        if (layout == 4) {
            grid = horizontal(context);
        } else {
            grid = vertical(context);
        }
        if (layout == 4) {
            grid.setGravity(Gravity.TOP);
            for (int i = 0; i < goods.size(); i++) {
                View good = createTemplate56Good(context, object(goods.get(i)));
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dp(context, 150),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(dp(context, 4), dp(context, 6), dp(context, 4), 0);
                grid.addView(good, p);
            }
        } else if (layout == 1 || layout == 5) {
            int columns = layout == 1 ? 2 : 3;
            // Example: five goods with layout 1 give rows holding goods 0 and 1, 2 and 3, then 4
            // plus a Space, so the last card keeps half width.
            for (int i = 0; i < goods.size(); i += columns) {
                LinearLayout row = horizontal(context);
                row.setGravity(Gravity.TOP);
                for (int c = 0; c < columns; c++) {
                    int index = i + c;
                    View good = index < goods.size()
                            ? createTemplate56Good(context, object(goods.get(index)))
                            : new Space(context);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                    p.setMargins(dp(context, 2), dp(context, 3), dp(context, 2), 0);
                    row.addView(good, p);
                }
                grid.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            // Any layout value other than 1, 4 or 5 stacks one full-width card per row.
            for (int i = 0; i < goods.size(); i++) {
                View good = createTemplate56Good(context, object(goods.get(i)));
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(0, dp(context, 5), 0, 0);
                grid.addView(good, p);
            }
        }
        if (layout == 4) {
            HorizontalScrollView scroller = new HorizontalScrollView(context);
            scroller.addView(grid);
            root.addView(scroller);
        } else {
            root.addView(grid);
        }

        TextView more = text(context, "点击查看更多", 12, "#333333", Gravity.CENTER);
        more.setBackgroundColor(color(content, "headerfootercolor", Color.WHITE));
        // The footer shows the loading text only while the selected tab has a true loading flag;
        // otherwise it shows the tap-for-more text.
        more.setText(boolValue(selectedTab, "loading") ? "加载中..." : "点击查看更多");
        // Copies the clamped index into a final local so the lambda can capture it.
        int selectedMoreIndex = selectedIndex;
        more.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLoadMore(content, selectedMoreIndex);
            }
        });
        root.addView(more, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 30)));
        return root;
    }

    /**
     * Builds one product card: a square image that reshapes to the loaded picture, an optional
     * status mask, name, price and a tap that opens a product detail link. Each field is read from
     * several key spellings, first non-empty wins.
     */
    private View createTemplate56Good(Context context, JsonObject good) {
        LinearLayout card = vertical(context);
        card.setPadding(dp(context, 5), dp(context, 5), dp(context, 5), dp(context, 5));
        card.setBackgroundColor(Color.WHITE);
        FrameLayout imageWrap = new FrameLayout(context);
        SimpleDraweeView image = image(context, 6);
        image.setAdjustViewBounds(true);
        // Starts square so the card has height before the image arrives; the listener below
        // replaces the ratio with the real one.
        image.setAspectRatio(1f);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageWrap.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        String pic = first(good, "ProductImage", "productImage", "Picture", "picture", "pic", "Image");
        image.setController(Fresco.newDraweeControllerBuilder()
                .setUri(pic)
                .setOldController(image.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Ignores missing or zero sizes, which would give a zero or infinite
                        // ratio.
                        if (imageInfo != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                            image.setAspectRatio((float) imageInfo.getWidth()
                                    / (float) imageInfo.getHeight());
                        }
                    }
                })
                .build());
        boolean overtime = boolValue(good, "overtime");
        // A missing Stock counts as 1, so goods without a stock field are never marked sold out;
        // zero or negative stock is.
        boolean soldOut = intValue(good, "Stock", 1) <= 0;
        if (overtime || soldOut) {
            // Overtime wins over sold out when both hold; the mask covers the whole image area
            // with a translucent black layer.
            TextView mask = text(context, overtime ? "已结束" : "已售罄", 18, "#FFFFFF",
                    Gravity.CENTER);
            mask.setBackgroundColor(0x99000000);
            imageWrap.addView(mask, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        card.addView(imageWrap, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView name = text(context, first(good, "ProductName", "productName", "Name", "name"), 14,
                "#222222", Gravity.START);
        name.setMaxLines(2);
        card.addView(name, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        String price = first(good, "MinSalePrice", "minSalePrice", "SalePrice", "salePrice", "price");
        // The currency sign is added only to a non-empty price, so a missing price leaves an empty
        // line.
        TextView priceView = text(context, TextUtils.isEmpty(price) ? "" : ("¥" + price), 16, "#F44336",
                Gravity.START);
        card.addView(priceView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        String productId = first(good, "ProductId", "productId", "id");
        String skuId = first(good, "SkuId", "skuId");
        String jdSkuId = first(good, "JdSkuId", "jdSkuId");
        // Taps do nothing without a product id. skuId and jdSkuId may be empty strings, which
        // leaves empty parameter values in the link, sent with link type 0.
        card.setOnClickListener(v -> {
            if (listener != null && !TextUtils.isEmpty(productId)) {
                String link = "/pages/productdetail/productdetail?productId=" + productId
                        + "&skuId=" + skuId
                        + "&jdSkuId=" + jdSkuId;
                listener.onModuleClick(0, link);
            }
        });
        return card;
    }

    /**
     * Loads the picture, then sets the view's aspect ratio to the picture's own, so a full-width
     * view gets the matching height. Example: a 750 by 250 picture gives 3.0, so a 360-pixel-wide
     * view becomes 120 tall.
     */
    private static void setWidthFixImage(SimpleDraweeView image, String uri) {
        image.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(image.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                            image.setAspectRatio((float) imageInfo.getWidth()
                                    / (float) imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }

    /**
     * The search bar is only a styled label; tapping it calls onSearchClick and it takes no input
     * itself.
     */
    private View createSearch(Context context) {
        TextView search = text(context, "搜索商品", 14, "#999999", Gravity.CENTER_VERTICAL);
        search.setBackgroundResource(R.drawable.bg_mym_search);
        search.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 42));
        p.setMargins(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
        search.setLayoutParams(p);
        search.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSearchClick();
            }
        });
        return search;
    }

    /**
     * Shows the content title in bold; a missing title gives an empty label.
     */
    private View createTitle(Context context, JsonObject content) {
        TextView title = text(context, string(content, "title"), 16, "#222222", Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(dp(context, 14), 0, dp(context, 14), 0);
        title.setBackgroundColor(Color.WHITE);
        title.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 44)));
        return title;
    }

    /**
     * Splits the HTML at each img tag into alternating text blocks and image views, in document
     * order. A missing fulltext is an empty string, so the matcher still runs and adds nothing.
     */
    private View createHtml(Context context, JsonObject content) {
        LinearLayout root = vertical(context);
        root.setBackgroundColor(Color.WHITE);
        String html = string(content, "fulltext");
        // Captures the src value, quoted or not, stopping at a quote, whitespace or the tag's
        // closing bracket.
        Pattern imgPattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]?([^'\"\\s>]+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = imgPattern.matcher(html);
        int start = 0;
        boolean hasImage = false;
        while (matcher.find()) {
            String before = html.substring(start, matcher.start());
            addHtmlText(context, root, before);
            // Unescapes HTML entities in the URL, so an &amp; in a link becomes a plain &.
            String url = Html.fromHtml(matcher.group(1)).toString();
            addHtmlImage(context, root, url);
            // Moves past the rest of the img tag so its remaining attributes are not shown as
            // text; without a closing bracket it resumes right after the src match.
            int tagEnd = html.indexOf('>', matcher.end());
            start = tagEnd >= 0 ? tagEnd + 1 : matcher.end();
            hasImage = true;
        }
        // Adds any text after the last image, or the whole string when there were no images.
        addHtmlText(context, root, html.substring(start));
        if (!hasImage && root.getChildCount() == 0) {
            addHtmlText(context, root, html);
        }
        return root;
    }

    /**
     * Strips tags with Html.fromHtml and trims; blank or whitespace-only fragments, such as the
     * gap between two adjacent images, add no view.
     */
    private void addHtmlText(Context context, LinearLayout root, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        CharSequence plain = Html.fromHtml(value);
        if (plain == null || plain.toString().trim().length() == 0) {
            return;
        }
        TextView text = text(context, plain.toString().trim(), 14, "#333333", Gravity.START);
        text.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
        root.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds a full-width image that starts square and reshapes to the loaded picture's ratio. Empty
     * URLs are skipped.
     */
    private void addHtmlImage(Context context, LinearLayout root, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        SimpleDraweeView image = image(context, 0);
        image.setAspectRatio(1f);
        image.setAdjustViewBounds(true);
        image.setController(Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Only the height is checked here: a zero width gives ratio zero rather
                        // than a division by zero.
                        if (imageInfo != null && imageInfo.getHeight() > 0) {
                            image.setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
                        }
                    }
                })
                .build());
        root.addView(image, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds blank vertical space; the height defaults to 10 and otherwise comes from the content's
     * height value, passed through dp.
     */
    private View createSpace(Context context, JsonObject content) {
        Space space = new Space(context);
        int height = 10;
        if (content != null && content.has("height")) {
            height = content.get("height").getAsInt();
        }
        space.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, height)));
        return space;
    }

    /**
     * Parses one JSON array key into item objects. A missing key, a non-array value or a null
     * parse all give an empty immutable list, so callers can loop without null checks but must not
     * add to the result.
     */
    private List<MymModuleItem> items(JsonObject content, String key) {
        if (content == null || !content.has(key) || !content.get(key).isJsonArray()) {
            return Collections.emptyList();
        }
        JsonArray array = content.getAsJsonArray(key);
        Type type = new TypeToken<List<MymModuleItem>>() {
        }.getType();
        List<MymModuleItem> items = gson.fromJson(array, type);
        if (items == null) {
            return Collections.emptyList();
        }
        return items;
    }

    /**
     * Central tap handler for item-based modules; null items and a missing listener are ignored.
     */
    private void dispatch(MymModuleItem item) {
        if (listener != null && item != null) {
            listener.onModuleClick(item.linkType, item.navigationLink());
        }
    }

    /**
     * Creates an image view with the given corner radius passed through dp and center-crop
     * scaling; some callers change the scale type afterwards.
     */
    private static SimpleDraweeView image(Context context, float radiusDp) {
        RoundingParams params = RoundingParams.fromCornersRadius(dp(context, radiusDp));
        SimpleDraweeView image = new SimpleDraweeView(context,
                GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setRoundingParams(params)
                        .build());
        return image;
    }

    /**
     * Loads a picture with animated images auto-playing, reusing the view's existing controller.
     */
    private static void setImage(SimpleDraweeView image, String uri) {
        image.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(image.getController())
                .build());
    }

    private static LinearLayout vertical(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private static LinearLayout horizontal(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    /**
     * A null value shows as an empty label. The size is doubled before going to MymRpx.setTextRpx.
     * The color must be a string Color.parseColor accepts, such as #RRGGBB.
     */
    private static TextView text(Context context, String value, int sizeDp, String color, int gravity) {
        TextView view = new TextView(context);
        view.setText(value == null ? "" : value);
        MymRpx.setTextRpx(view, sizeDp * 2f);
        view.setTextColor(Color.parseColor(color));
        view.setGravity(gravity);
        return view;
    }

    /**
     * Returns an empty string for a null object, a missing key or a JSON null, so callers can test
     * with TextUtils.isEmpty alone.
     */
    private static String string(JsonObject object, String key) {
        if (object == null) {
            return "";
        }
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * Returns null when the value is absent or not an object; the other helpers accept that null.
     */
    private static JsonObject object(JsonObject object, String key) {
        if (object == null) {
            return null;
        }
        JsonElement element = object.get(key);
        return element == null || !element.isJsonObject() ? null : element.getAsJsonObject();
    }

    private static JsonObject object(JsonElement element) {
        return element == null || !element.isJsonObject() ? null : element.getAsJsonObject();
    }

    /**
     * Always returns an array, new and empty when the key is missing or not an array, so callers
     * can read size() safely.
     */
    private static JsonArray array(JsonObject object, String key) {
        if (object == null) {
            return new JsonArray();
        }
        JsonElement element = object.get(key);
        return element == null || !element.isJsonArray() ? new JsonArray() : element.getAsJsonArray();
    }

    /**
     * Returns the first non-empty array among the keys in order. An empty array under an earlier
     * key does not stop the search, so a later key can still supply data.
     */
    private static JsonArray arrayAny(JsonObject object, String... keys) {
        if (object == null || keys == null) {
            return new JsonArray();
        }
        for (String key : keys) {
            JsonArray array = array(object, key);
            if (array.size() > 0) {
                return array;
            }
        }
        return new JsonArray();
    }

    /**
     * Returns the first non-empty string among the keys, or an empty string; a null object also
     * gives an empty string through string().
     */
    private static String first(JsonObject object, String... keys) {
        if (keys == null) {
            return "";
        }
        for (String key : keys) {
            String value = string(object, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Any value that cannot be read as an int, such as text or an object, yields the fallback
     * instead of throwing.
     */
    private static int intValue(JsonObject object, String key, int fallback) {
        try {
            return object == null || !object.has(key) ? fallback : object.get(key).getAsInt();
        } catch (Exception ignore) {
            return fallback;
        }
    }

    /**
     * False for a null object, a missing key, or a value Gson cannot read as a boolean.
     */
    private static boolean boolValue(JsonObject object, String key) {
        try {
            return object != null && object.has(key) && object.get(key).getAsBoolean();
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * An empty or unparsable color string gives the fallback color instead of an exception.
     */
    private static int color(JsonObject object, String key, int fallback) {
        try {
            String value = string(object, key);
            return TextUtils.isEmpty(value) ? fallback : Color.parseColor(value);
        } catch (Exception ignore) {
            return fallback;
        }
    }

    private static int dp(Context context, float dp) {
        return MymRpx.designDpPx(context, dp);
    }

    /**
     * Holds the FrameLayout shell; the cast is valid because onCreateViewHolder always creates a
     * FrameLayout.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final FrameLayout root;

        Holder(@NonNull View itemView) {
            super(itemView);
            root = (FrameLayout) itemView;
        }
    }
}
