/*
 * Shows one shop's showcase as a two-column staggered product list, with category tabs,
 * default/sales/price sorting and a bottom share sheet. Categories and pages of products come from
 * one of two endpoints chosen by the qcode flag. onCreate reads the intent extras and binds the
 * views, then starts the category request and the first product request. Every tab or sort change
 * goes through requestFirstPage, which resets paging and calls requestPage. Each product response
 * also refreshes the header fields (name, images, share text, description, code image), which the
 * mini-program card and the poster read later on background threads.
 */
package com.belsatec.app.page.store;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.adapter.MymCateShopProductAdapter;
import com.belsatec.app.model.category.MymCateProduct;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.belsatec.app.page.order.MymBuyOrderActivity;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.page.search.MymHistorySearchActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymProductSkeleton;
import com.belsatec.app.ui.MymRpx;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 橱窗商品列表页。
 */
public class MymShowcaseActivity extends AppCompatActivity {
    /**
     * Sent as pageSize. The end of the list is found only when an appended page comes back empty,
     * not when a page is shorter than this.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * One tab in the category bar. id is sent as categoryId when the tab is tapped and name is its
     * label. Entries whose id is 0 and whose name is empty are dropped while parsing.
     */
    private static final class Category {
        final int id;
        final String name;
        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Gson gson = new Gson();
    private final List<MymCateProduct> products = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private MymHttpClient client;
    private MymCateShopProductAdapter adapter;
    private Call productCall;
    private Call categoryCall;
    private RecyclerView list;
    private LinearLayout categoryBar;
    private Dialog shareDialog;
    private MymThemeManager.Callback themeCallback;
    /**
     * Set once in onCreate and never changed by responses. A missing or blank extra becomes "0",
     * which shareMiniProgram treats as "not loaded".
     */
    private String branchId;
    private String currentId;
    private String shopName;
    private String shopImage;
    /**
     * shareImage, shareTitle, shopDesc and qCodeImage are filled only by parseProductsAndHeader,
     * so they stay null until the first product response is parsed.
     */
    private String shareImage;
    private String shareTitle;
    private String shopDesc;
    private String qCodeImage;
    private boolean qcode;
    /**
     * Blocks a second thumbnail thread while one is running. It is set and cleared only on the UI
     * thread.
     */
    private boolean preparingShare;
    /**
     * True while a product request is in flight. Both the scroll listener and requestPage check
     * it, so at most one page load runs at a time.
     */
    private boolean loading;
    /**
     * Turns false only when an appended page comes back empty. requestFirstPage and every applied
     * page set it back to true.
     */
    private boolean hasMore = true;
    /**
     * Sent as isAsc. It is false only in the descending price state.
     */
    private boolean ascending = true;
    /**
     * Number of the last page whose response was applied. A failed or ignored request leaves it
     * unchanged, so the next scroll asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Stays 0 until a tab is tapped, although tab 0 is already highlighted through
     * selectedCategory.
     */
    private int categoryId = 0;
    /**
     * Index into categories of the highlighted tab. It is compared with each position in
     * renderCategories.
     */
    private int selectedCategory = 0;
    /**
     * 0 = default, 1 = sales, 2 = price. Sent unchanged as sortType.
     */
    private int sortType = 0;
    /** -1=默认；1=升序；2=降序，价格排序的三态循环。 */
    private int priceTurns = -1;
    /**
     * Bumped for every product request. Each callback compares it with the value it captured and
     * ignores its result if a newer request has started.
     */
    private int productRequestGeneration = 0;

    /**
     * Null strings become "" so every string extra is present. onCreate later turns a blank branch
     * or current id into "0".
     */
    public static void open(Context context, String branchId, String name, String image, boolean qcode, String currentId) {
        context.startActivity(new Intent(context, MymShowcaseActivity.class)
            .putExtra("shopBranchId", safe(branchId))
            .putExtra("shopBranchName", safe(name))
            .putExtra("shopImages", safe(image))
            .putExtra("isQcode", qcode)
            .putExtra("CurrentId", safe(currentId)));
    }

    /**
     * bindViews must run before loadCategories and requestFirstPage, because those use adapter,
     * list and categoryBar, which bindViews assigns. Calling them first would throw a
     * NullPointerException.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_showcase);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_showcase_page));
        branchId = valueOr(getIntent().getStringExtra("shopBranchId"), "0");
        currentId = valueOr(getIntent().getStringExtra("CurrentId"), "0");
        shopName = safe(getIntent().getStringExtra("shopBranchName"));
        shopImage = safe(getIntent().getStringExtra("shopImages"));
        qcode = getIntent().getBooleanExtra("isQcode", false);
        client = new MymHttpClient("0");
        MymProductSkeleton.build((LinearLayout) findViewById(R.id.mym_showcase_skeleton));
        bindViews();
        // The method reference is kept in a field so that onDestroy can remove this same instance
        // from the theme manager.
        themeCallback = this::applyTheme;
        MymThemeManager.get().load(this, client, themeCallback);
        loadCategories();
        requestFirstPage(true);
    }

    /**
     * Colours the toolbar background and the back and title text. It may run again each time the
     * manager reports through the callback.
     */
    private void applyTheme(MymThemeManager manager) {
        findViewById(R.id.mym_showcase_toolbar).setBackgroundColor(manager.primary());
        ((TextView) findViewById(R.id.mym_showcase_back)).setTextColor(manager.primaryText());
        ((TextView) findViewById(R.id.mym_showcase_title)).setTextColor(manager.primaryText());
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.mym_showcase_name)).setText(shopName);
        ((TextView) findViewById(R.id.mym_showcase_title)).setText(shopName);
        findViewById(R.id.mym_showcase_back).setOnClickListener(v -> finish());
        ((SimpleDraweeView) findViewById(R.id.mym_showcase_image)).setImageURI(Uri.parse(shopImage));
        // The pay button is hidden in qcode mode, but its click listener is still attached.
        findViewById(R.id.mym_showcase_pay).setVisibility(qcode ? View.GONE : View.VISIBLE);
        findViewById(R.id.mym_showcase_pay).setOnClickListener(v -> MymBuyOrderActivity.open(this, shopName, currentId, branchId));
        findViewById(R.id.mym_showcase_share).setOnClickListener(v -> showShareSheet());
        findViewById(R.id.mym_showcase_image).setOnClickListener(v -> openShopDescription());
        // Opens search with an empty keyword and the "showcase" tag, passing this branch and the
        // qcode flag.
        findViewById(R.id.mym_showcase_search).setOnClickListener(v -> MymHistorySearchActivity.open(
            this, "", "showcase", branchId, qcode, false));
        categoryBar = findViewById(R.id.mym_showcase_categories);
        list = findViewById(R.id.mym_showcase_products);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Tapping a product opens its detail page with this showcase's branchId.
        adapter = new MymCateShopProductAdapter(p -> MymProductDetailActivity.open(
            this, p.productId, p.jdSkuId, branchId, "", branchId));
        adapter.setShowSomeText(false);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only scrolling downward is considered, and only when no request is pending and
                // more pages may exist.
                if (dy <= 0 || loading || !hasMore) return;
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int last = 0;
                // A staggered grid reports one last-visible position per column, so the larger one
                // is taken. For example, columns reporting 17 and 18 give 18.
                if (manager != null) for (int span : manager.findLastVisibleItemPositions(null)) last = Math.max(last, span);
                // Prefetches near the bottom. With 20 items loaded, the next page is requested
                // once the last visible index reaches 15.
                if (last >= adapter.getItemCount() - 5) requestPage(pageNo + 1, true, false);
            }
        });
        findViewById(R.id.mym_showcase_sort_default).setOnClickListener(v -> selectSort(0));
        findViewById(R.id.mym_showcase_sort_sales).setOnClickListener(v -> selectSort(1));
        findViewById(R.id.mym_showcase_sort_price).setOnClickListener(v -> selectPriceSort());
        updateSortUi();
    }

    /**
     * Uses the same qcode switch as the product list to pick its endpoint. The result list may sit
     * under either "data" or "Data".
     */
    private void loadCategories() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("shopBranchId", branchId);
        String path = qcode ? "Home/GetShowCategories" : "Home/GetShopBranchCategories";
        categoryCall = client.get(path, params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int statusCode, String body) {
                // Cleared before parsing so a failed parse shows no tabs instead of stale ones.
                // Entries added before an exception stay in the list.
                categories.clear();
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    JsonElement data = member(root, "data", "Data");
                    JsonArray source = data != null && data.isJsonArray() ? data.getAsJsonArray() : null;
                    if (source != null) for (JsonElement item : source) {
                        JsonObject value = item.getAsJsonObject();
                        // Id comes first, then CategoryId, then 0. For example, {"CategoryId":7}
                        // gives 7.
                        int id = integer(value, "Id", integer(value, "CategoryId", 0));
                        String name = text(value, "Name", "");
                        if (id != 0 || !name.isEmpty()) categories.add(new Category(id, name));
                    }
                } catch (Exception ignored) { }
                renderCategories();
            }
            // A network failure also empties the bar.
            @Override public void onFailure(IOException error) { categories.clear(); renderCategories(); }
        });
    }

    /**
     * Rebuilds every tab each time, which is how a change of selection is shown. The selected tab
     * gets black text and a 5-unit orange underline. The others get grey text and a zero-height
     * indicator.
     */
    private void renderCategories() {
        categoryBar.removeAllViews();
        for (int position = 0; position < categories.size(); position++) {
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT: each tab's width wraps its text and its
            // height fills the bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
            params.leftMargin = MymRpx.px(this, 25);
            params.rightMargin = MymRpx.px(this, 25);
            TextView name = new TextView(this);
            name.setText(categories.get(position).name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, MymRpx.px(this, 30));
            name.setTextColor(position == selectedCategory ? Color.BLACK : Color.rgb(102, 102, 102));
            name.setTypeface(null, Typeface.BOLD);
            name.setGravity(Gravity.CENTER);
            // Zero height with weight 1 lets the label take all the height the indicator below it
            // does not use.
            item.addView(name, new LinearLayout.LayoutParams(-2, 0, 1));
            View indicator = new View(this);
            indicator.setBackgroundColor(Color.rgb(255, 91, 16));
            item.addView(indicator, new LinearLayout.LayoutParams(-1,
                position == selectedCategory ? MymRpx.px(this, 5) : 0));
            final int index = position;
            item.setOnClickListener(v -> {
                // Tapping the tab that is already selected does nothing, so it does not cause a
                // reload.
                if (index == selectedCategory) return;
                selectedCategory = index;
                // categoryId must be set before requestFirstPage so the new request carries it.
                categoryId = categories.get(index).id;
                renderCategories();
                requestFirstPage(false);
            });
            categoryBar.addView(item, params);
        }
    }

    /**
     * Resets the direction and the price cycle, so the next tap on price starts ascending again.
     * Tapping the current option again still reloads.
     */
    private void selectSort(int type) {
        sortType = type;
        ascending = true;
        priceTurns = -1;
        updateSortUi();
        requestFirstPage(false);
    }

    /**
     * Cycles through three states: -1 → 1 (price ascending) → 2 (price descending) → -1 (back to
     * sortType 0). Three taps from the default therefore end on the default list.
     */
    private void selectPriceSort() {
        if (priceTurns == -1) {
            sortType = 2;
            ascending = true;
            priceTurns = 1;
        } else if (priceTurns == 1) {
            sortType = 2;
            ascending = false;
            priceTurns = 2;
        } else {
            /* 第三次点击回到默认排序。 */
            sortType = 0;
            ascending = true;
            priceTurns = -1;
        }
        updateSortUi();
        requestFirstPage(false);
    }

    /**
     * The active option is shown in black and the others in grey. Only the price label also
     * changes its text.
     */
    private void updateSortUi() {
        ((TextView) findViewById(R.id.mym_showcase_sort_default))
            .setTextColor(sortType == 0 ? Color.BLACK : Color.rgb(153, 153, 153));
        ((TextView) findViewById(R.id.mym_showcase_sort_sales))
            .setTextColor(sortType == 1 ? Color.BLACK : Color.rgb(153, 153, 153));
        TextView price = findViewById(R.id.mym_showcase_sort_price);
        price.setTextColor(sortType == 2 ? Color.BLACK : Color.rgb(153, 153, 153));
        // The arrow shows the price state: ↑ for 1, ↓ for 2, ↕ for any other value.
        price.setText(priceTurns == 1 ? "价格 ↑" : priceTurns == 2 ? "价格 ↓" : "价格 ↕");
    }

    /**
     * Entry point for every reload from page 1. The products already shown stay on screen until
     * the new response replaces them.
     */
    private void requestFirstPage(boolean statusLoading) {
        /* 排序或分类变化时取消旧请求，避免旧页号晚到覆盖新列表。 */
        if (productCall != null) productCall.cancel();
        // Cleared so that requestPage's guard does not reject this reload while an append is still
        // pending. The cancelled call is then filtered out by its generation.
        loading = false;
        pageNo = 1;
        hasMore = true;
        adapter.setLoadingMore(false);
        adapter.setEndReached(false);
        // Jumps back to the top so the reloaded list starts from its first item.
        list.scrollToPosition(0);
        requestPage(1, false, statusLoading);
    }

    /**
     * target is the page number to fetch. append chooses between adding to the end and replacing
     * the whole list.
     */
    private void requestPage(final int target, final boolean append, boolean statusLoading) {
        if (loading) return;
        loading = true;
        adapter.setLoadingMore(append);
        // The loading view appears only for page 1. The skeleton appears only when page 1 is
        // loading and nothing is listed yet.
        findViewById(R.id.mym_showcase_loading).setVisibility(target == 1 ? View.VISIBLE : View.GONE);
        MymProductSkeleton.show(findViewById(R.id.mym_showcase_skeleton), target == 1 && products.isEmpty());
        findViewById(R.id.mym_showcase_empty).setVisibility(View.GONE);
        // Cancels here as well because appended requests do not go through requestFirstPage. The
        // generation bump on the next line covers calls that finish anyway.
        if (productCall != null) productCall.cancel();
        final int generation = ++productRequestGeneration;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("categoryId", categoryId);
        params.put("keyWord", "");
        params.put("pageNo", target);
        params.put("pageSize", PAGE_SIZE);
        params.put("shopBranchId", branchId);
        params.put("isLoadSmallImage", 0);
        params.put("couponId", 0);
        params.put("sortType", sortType);
        params.put("isAsc", ascending);
        params.put("CurrentId", currentId);
        // In qcode mode the showcase endpoint is used; otherwise the self-store endpoint.
        String path = qcode ? "Home/GetShowCaseProductList" : "Home/GetSelfStoreProductList";
        productCall = client.get(path, params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int statusCode, String body) {
                // Drops a response from an older request. Without this check, a slow page from the
                // old sort or category could overwrite the new list.
                if (generation != productRequestGeneration) return;
                adapter.setLoadingMore(false);
                loading = false;
                findViewById(R.id.mym_showcase_loading).setVisibility(View.GONE);
                MymProductSkeleton.show(findViewById(R.id.mym_showcase_skeleton), false);
                // A non-2xx status keeps the current items. fail shows the empty view only if
                // nothing is listed.
                if (statusCode < 200 || statusCode >= 300) { fail("橱窗加载失败（" + statusCode + "）"); return; }
                // Parsing also updates the header fields and views, even on appended pages.
                List<MymCateProduct> incoming = parseProductsAndHeader(body);
                if (incoming == null) { fail("橱窗加载失败"); return; }
                // An empty appended page marks the end and leaves pageNo unchanged. An empty first
                // page instead replaces the list and shows the empty view.
                if (append && incoming.isEmpty()) { hasMore = false; adapter.setEndReached(true); return; }
                if (append) { products.addAll(incoming); adapter.append(incoming); }
                else { products.clear(); products.addAll(incoming); adapter.replace(incoming); }
                // pageNo advances only here, after the response has been applied.
                pageNo = target;
                hasMore = true;
                adapter.setEndReached(false);
                findViewById(R.id.mym_showcase_empty).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            }
            @Override public void onFailure(IOException error) {
                // Failures from superseded or cancelled calls are ignored silently, without a
                // toast.
                if (generation != productRequestGeneration || productCall != null && productCall.isCanceled()) return;
                adapter.setLoadingMore(false);
                loading = false;
                findViewById(R.id.mym_showcase_loading).setVisibility(View.GONE);
                MymProductSkeleton.show(findViewById(R.id.mym_showcase_skeleton), false);
                fail("橱窗加载失败，请检查网络");
            }
        });
    }

    /**
     * Reads the data object from the body. Each header field falls back to a value, the views are
     * refreshed, and the product items are mapped with Gson. It returns an empty list when data is
     * missing or is not an object, and null when parsing fails. Fields assigned before an exception keep their
     * new values.
     */
    private List<MymCateProduct> parseProductsAndHeader(String body) {
        List<MymCateProduct> result = new ArrayList<>();
        try {
            JsonObject root = new JsonParser().parse(body).getAsJsonObject();
            JsonElement data = member(root, "data", "Data");
            JsonObject value = data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
            if (value == null) return result;
            shopImage = text(value, "ShopImages", shopImage);
            shopName = text(value, "ShowCaseName", shopName);
            // shareImage and shopDesc become "" when this response does not carry them. Name,
            // image and code image keep their earlier values instead.
            shareImage = text(value, "ShareImage", "");
            // The fallback is the shopName just updated on the line above.
            shareTitle = text(value, "ShareTitle", shopName);
            shopDesc = text(value, "ShopDesc", "");
            qCodeImage = text(value, "ShopBranchAppletCode", qCodeImage);
            ((TextView) findViewById(R.id.mym_showcase_name)).setText(shopName);
            ((TextView) findViewById(R.id.mym_showcase_title)).setText(shopName);
            ((SimpleDraweeView) findViewById(R.id.mym_showcase_image)).setImageURI(Uri.parse(shopImage));
            ((TextView) findViewById(R.id.mym_showcase_score)).setText(
                "评分：" + text(value, "Score", "0") + "    销量：" + text(value, "SaleCount", "0"));
            JsonElement items = member(value, "Data", "data", "Items", "items");
            if (items != null && items.isJsonArray()) for (JsonElement item : items.getAsJsonArray()) result.add(gson.fromJson(item, MymCateProduct.class));
        } catch (Exception ignored) { return null; }
        return result;
    }

    /**
     * Does nothing while the description is blank. Otherwise it hands the description text to the
     * web view page.
     */
    private void openShopDescription() {
        if (empty(shopDesc)) return;
        MymWebViewActivity.open(this, shopDesc);
    }

    /**
     * The guard stops a second sheet from stacking on an open one. The sheet is built entirely in
     * code.
     */
    private void showShareSheet() {
        if (shareDialog != null && shareDialog.isShowing()) return;
        shareDialog = new Dialog(this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(MymRpx.px(this, 24), MymRpx.px(this, 20),
            MymRpx.px(this, 24), MymRpx.px(this, 20));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        final float radius = MymRpx.px(this, 18);
        // The radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        panel.setBackground(background);
        TextView title = label("立即分享给好友", 30, Color.rgb(36, 0, 0));
        title.setTypeface(null, Typeface.BOLD);
        panel.addView(title, new LinearLayout.LayoutParams(-1, MymRpx.px(this, 60)));

        LinearLayout choices = new LinearLayout(this);
        choices.setGravity(Gravity.CENTER);
        // Each action starts its own thread, so the sheet closes at once without waiting for the
        // share.
        choices.addView(shareChoice(R.drawable.login_weixin, "发送给好友", view -> {
            shareMiniProgram();
            shareDialog.dismiss();
        }), new LinearLayout.LayoutParams(0, MymRpx.px(this, 150), 1));
        choices.addView(shareChoice(R.drawable.ic_mym_create_poster, "生成海报", view -> {
            createPoster();
            shareDialog.dismiss();
        }), new LinearLayout.LayoutParams(0, MymRpx.px(this, 150), 1));
        panel.addView(choices);
        TextView cancel = label("取消", 24, Color.rgb(20, 20, 20));
        cancel.setBackground(round(Color.rgb(247, 247, 247), 10));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(-1, MymRpx.px(this, 60));
        cancelParams.topMargin = MymRpx.px(this, 20);
        panel.addView(cancel, cancelParams);
        cancel.setOnClickListener(v -> shareDialog.dismiss());
        shareDialog.setContentView(panel);
        shareDialog.setCanceledOnTouchOutside(true);
        Window window = shareDialog.getWindow();
        // getWindow can return null. When present, the window is set to full width, wrapped
        // height, pinned to the bottom and dimmed behind at 0.5.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = -1;
            params.height = -2;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        shareDialog.show();
    }

    /**
     * A 90×90 icon above a centred label. The whole column is the click target.
     */
    private View shareChoice(int icon, String label, View.OnClickListener listener) {
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(this);
        image.setImageResource(icon);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(image, new LinearLayout.LayoutParams(MymRpx.px(this, 90), MymRpx.px(this, 90)));
        item.addView(label(label, 22, Color.rgb(30, 30, 30)),
            new LinearLayout.LayoutParams(-1, MymRpx.px(this, 44)));
        item.setOnClickListener(listener);
        return item;
    }

    /**
     * Validates on the UI thread, builds the thumbnail on a background thread, then sends the
     * mini-program message back on the UI thread.
     */
    private void shareMiniProgram() {
        if (preparingShare) return;
        // "0" is what onCreate stores when no branch id was passed.
        if (empty(branchId) || "0".equals(branchId)) {
            Toast.makeText(this, "店铺信息尚未加载，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // The title is shareTitle, else shopName, else a fixed text.
        final String title = valueOr(shareTitle, valueOr(shopName, "示例橱窗"));
        final String path = shareMiniPath();
        // shareImage is tried first, then shopImage. Both are captured now because the fields can
        // change while the thread runs.
        final String[] imageCandidates = new String[]{shareImage, shopImage};
        // Set before the thread starts. The UI-thread callback clears it on every outcome,
        // including after the activity has finished.
        preparingShare = true;
        Toast.makeText(this, "正在准备橱窗卡片…", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            byte[] thumb = null;
            for (String raw : imageCandidates) {
                if (empty(raw)) continue;
                try {
                    String url = raw.startsWith("//") ? "https:" + raw
                        : raw.startsWith("http") ? raw : MymApiConfig.image(raw);
                    // Picasso's get() blocks, which is why this runs off the main thread. The
                    // image is cropped to 400×320.
                    Bitmap bitmap = Picasso.with(getApplicationContext()).load(url).resize(400, 320).centerCrop().get();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Tries quality 85, 70, 55, 40, then 25, stopping at the first JPEG under 128
                    // KiB. If even 25 is too large, no thumbnail is set and the next candidate is
                    // tried.
                    for (int quality = 85; quality >= 25; quality -= 15) {
                        output.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                        if (output.size() < 128 * 1024) break;
                    }
                    if (output.size() > 0 && output.size() < 128 * 1024) thumb = output.toByteArray();
                    if (thumb != null) break;
                } catch (Exception ignored) { }
            }
            final byte[] finalThumb = thumb;
            runOnUiThread(() -> {
                preparingShare = false;
                // The activity may have closed while the thumbnail was loading.
                if (isFinishing() || isDestroyed()) return;
                if (finalThumb == null) {
                    Toast.makeText(this, "橱窗封面加载失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                miniProgram.userName = "YOUR_MINI_PROGRAM_USERNAME";
                miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                miniProgram.path = path;
                miniProgram.webpageUrl = "https://shop.example/m/#/" + path;
                WXMediaMessage message = new WXMediaMessage(miniProgram);
                message.title = title;
                message.thumbData = finalThumb;
                SendMessageToWX.Req request = new SendMessageToWX.Req();
                // The current time in milliseconds makes each transaction id distinct.
                request.transaction = "mym_showcase_share_" + System.currentTimeMillis();
                // The message goes to a chat session rather than to a timeline.
                request.scene = SendMessageToWX.Req.WXSceneSession;
                request.message = message;
                try {
                    // sendReq returns false when the request could not be handed to WeChat.
                    if (!api.sendReq(request)) {
                        Toast.makeText(this, "微信分享未能打开，请检查微信及应用签名配置", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    Toast.makeText(this, "微信分享失败，请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }, "mym-showcase-share").start();
    }

    /**
     * Both ids are URL-encoded and the qcode flag is written as true or false. For example,
     * branchId "12", qcode false and a blank currentId give
     * "...?shopBranchId=12&isQcode=false&CurrentId=0".
     */
    private String shareMiniPath() {
        return "packageE/pages/showcase/showcase?shopBranchId=" + Uri.encode(branchId)
            + "&isQcode=" + qcode + "&CurrentId=" + Uri.encode(valueOr(currentId, "0"));
    }

    /**
     * Uses shareImage as the cover, or shopImage if that is blank. A background thread loads the
     * cover, shop image and code image, draws a 600×720 poster, saves it as a JPEG and shares it.
     * Any exception ends in one toast.
     */
    private void createPoster() {
        String posterImage = empty(shareImage) ? shopImage : shareImage;
        if (empty(posterImage)) {
            Toast.makeText(this, "暂无可用的海报图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "正在生成海报…", Toast.LENGTH_SHORT).show();
        final String imageUrl = posterImage;
        new Thread(() -> {
            try {
                Bitmap cover = Picasso.with(this).load(absoluteImage(imageUrl)).get();
                Bitmap image = empty(shopImage) ? null : Picasso.with(this).load(absoluteImage(shopImage)).get();
                Bitmap qr = empty(qCodeImage) ? null : Picasso.with(this).load(absoluteImage(qCodeImage)).get();
                // Layout: the shop image at 80×80 top-left with the name beside it in up to two
                // lines, then a 500×320 cover, the title below it, and either the 160×160 code at
                // bottom-right or a fallback line of text.
                Bitmap poster = Bitmap.createBitmap(600, 720, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(poster);
                canvas.drawColor(Color.rgb(17, 47, 75));
                if (image != null) drawCenterCrop(canvas, image, new Rect(54, 36, 134, 116));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(28);
                drawLines(canvas, shopName, 155, 70, 390, paint, 2);
                drawCenterCrop(canvas, cover, new Rect(50, 178, 550, 498));
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize(23);
                paint.setColor(Color.WHITE);
                drawLines(canvas, empty(shareTitle) ? "扫码进入橱窗" : shareTitle, 50, 555, 330, paint, 2);
                if (qr != null) canvas.drawBitmap(qr, null, new Rect(400, 520, 560, 680), null);
                else {
                    paint.setTextSize(20);
                    canvas.drawText("分享橱窗查看更多商品", 50, 650, paint);
                }
                File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (directory == null) throw new IOException("No picture directory");
                if (!directory.exists() && !directory.mkdirs()) throw new IOException("Cannot create picture directory");
                // The file name depends only on the branch, so generating again overwrites that
                // branch's previous poster.
                File file = new File(directory, "mym-showcase-" + branchId + ".jpg");
                FileOutputStream output = new FileOutputStream(file);
                // A failed compress is turned into an exception so it reaches the same error
                // toast.
                if (!poster.compress(Bitmap.CompressFormat.JPEG, 94, output)) throw new IOException("Compress failed");
                output.close();
                // sharePoster moves to the UI thread by itself.
                sharePoster(file);
            } catch (Exception error) {
                runOnUiThread(() -> Toast.makeText(this, "海报生成失败，请检查图片网络", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * Wraps the file in a content URI under the app's FileProvider authority and grants the
     * receiving app read access through the chooser intent.
     */
    private void sharePoster(File file) {
        runOnUiThread(() -> {
            try {
                Uri uri = FileProvider.getUriForFile(this, "com.torlador.app.fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "分享橱窗海报"));
            } catch (Exception error) {
                Toast.makeText(this, "海报分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scales so the source covers the target, then takes the centred part of the source. For
     * example, a 1000×500 source into a 500×320 target gives scale max(0.5, 0.64) = 0.64, a
     * 781.25×500 crop, and a source rect of (109, 0, 890, 500).
     */
    private static void drawCenterCrop(Canvas canvas, Bitmap source, Rect target) {
        float scale = Math.max(target.width() / (float) source.getWidth(),
            target.height() / (float) source.getHeight());
        float width = target.width() / scale;
        float height = target.height() / scale;
        float left = (source.getWidth() - width) / 2f;
        float top = (source.getHeight() - height) / 2f;
        canvas.drawBitmap(source, new Rect((int) left, (int) top, (int) (left + width), (int) (top + height)), target, null);
    }

    /**
     * top is the baseline of the first line. Lines are spaced 1.25 × text size apart, so 28 px
     * text gives 35 px. On the last allowed line, if text remains, characters are trimmed until
     * the line plus "…" fits within width.
     */
    private static void drawLines(Canvas canvas, String text, float left, float top, float width, Paint paint, int max) {
        if (text == null) return;
        int index = 0;
        int line = 0;
        float lineHeight = paint.getTextSize() * 1.25f;
        while (line < max && index < text.length()) {
            int count = paint.breakText(text.substring(index), true, width, null);
            // breakText returns 0 when not even one character fits, and stopping here prevents an
            // endless loop.
            if (count <= 0) break;
            String value = text.substring(index, index + count);
            if (line == max - 1 && index + count < text.length()) {
                while (value.length() > 1 && paint.measureText(value + "…") > width) value = value.substring(0, value.length() - 1);
                value += "…";
            }
            canvas.drawText(value, left, top + line * lineHeight, paint);
            index += count;
            line++;
        }
    }

    /**
     * The size is in design units converted by MymRpx.px and applied as raw pixels, the same as
     * the rest of the built views.
     */
    private TextView label(String text, int size, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, MymRpx.px(this, size));
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * The corner radius goes through dp, not MymRpx.px, unlike the other sizes built in this file.
     */
    private GradientDrawable round(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radius));
        return drawable;
    }

    /**
     * Rounds to the nearest pixel. For example, 10 at density 3.0 gives 30.
     */
    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    /**
     * Keeps any items already listed visible. The empty view appears only when nothing is listed.
     */
    private void fail(String message) {
        if (products.isEmpty()) findViewById(R.id.mym_showcase_empty).setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns the first name that is present and not JSON null, so the order of names sets the
     * priority.
     */
    private static JsonElement member(JsonObject object, String... names) {
        if (object == null) return null;
        for (String name : names) if (object.has(name) && !object.get(name).isJsonNull()) return object.get(name);
        return null;
    }
    /**
     * Numbers come back as strings, for example 4.5 gives "4.5". Arrays or objects make
     * getAsString throw, and the fallback is returned.
     */
    private static String text(JsonObject object, String name, String fallback) {
        try { return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : fallback; }
        catch (Exception ignored) { return fallback; }
    }
    /**
     * A JSON null or non-numeric value throws inside getAsInt and gives the fallback. A numeric
     * string such as "12" gives 12.
     */
    private static int integer(JsonObject object, String name, int fallback) {
        try { return object.has(name) ? object.get(name).getAsInt() : fallback; } catch (Exception ignored) { return fallback; }
    }
    /**
     * Whitespace-only strings count as empty.
     */
    private static boolean empty(String value) { return value == null || value.trim().isEmpty(); }
    private static String valueOr(String value, String fallback) { return empty(value) ? fallback : value; }
    private static String absoluteImage(String raw) {
        return raw.startsWith("//") ? "https:" + raw : raw.startsWith("http") ? raw : MymApiConfig.image(raw);
    }

    /**
     * Cancels both network calls and removes the theme callback so none of them reaches views
     * after destruction. The share thread checks isFinishing for itself.
     */
    @Override protected void onDestroy() {
        if (productCall != null) productCall.cancel();
        MymProductSkeleton.show(findViewById(R.id.mym_showcase_skeleton), false);
        if (categoryCall != null) categoryCall.cancel();
        if (themeCallback != null) MymThemeManager.get().removeCallback(themeCallback);
        super.onDestroy();
    }

    /**
     * Turns null into "" and leaves any other value as it is.
     */
    private static String safe(String value) { return value == null ? "" : value; }
}
