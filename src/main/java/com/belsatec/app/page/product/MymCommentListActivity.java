/*
 * Shows a product's reviews as a paged list, with a six-way filter bar and a header giving review
 * counts and the positive rate. onCreate wires the views and then starts the theme load, the
 * statistics request and the first review page, all independent of each other. Statistics fill
 * counts and the filter labels. Review pages append to rows, which the adapter reads directly.
 * Scrolling near the end fetches the next page, and choosing another filter restarts from page
 * one. Every Call is kept and cancelled in onDestroy, together with the theme callback.
 */
package com.belsatec.app.page.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.adapter.MymCommentAdapter;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class MymCommentListActivity extends AppCompatActivity {
    private static final String EXTRA_PRODUCT_ID = "mym_comment_product_id";
    private static final String EXTRA_BRANCH_ID = "mym_comment_branch_id";
    private static final int PAGE_SIZE = 10;
    /**
     * Each index is both the "type" sent with review requests and the slot in counts, so this
     * array and counts must stay six long and in the same order.
     */
    private static final String[] FILTER_NAMES = {"全部评价", "好评", "中评", "差评", "有图", "追加"};

    /**
     * Does nothing for a null context or an empty product id. An empty branch id becomes "0", so
     * baseParams always sends a branch value.
     */
    public static void open(Context context, String productId, String branchId) {
        if (context == null || TextUtils.isEmpty(productId)) {
            return;
        }
        Intent intent = new Intent(context, MymCommentListActivity.class);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_BRANCH_ID, TextUtils.isEmpty(branchId) ? "0" : branchId);
        context.startActivity(intent);
    }

    /**
     * One client serves the theme load, the statistics request and every page request.
     */
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * The adapter holds this same list, so it is changed in place and must never be replaced with
     * a new one.
     */
    private final List<JsonObject> rows = new ArrayList<>();
    /**
     * Grows with every request and is never pruned; its only use is cancellation in onDestroy.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Stays all zero until the statistics response arrives, so the labels read "(0)" until then.
     */
    private final int[] counts = new int[6];
    private MymThemeManager.Callback themeCallback;

    private RecyclerView list;
    private MymCommentAdapter adapter;
    private View header;
    private View empty;
    private ProgressBar loading;
    private LinearLayout filters;
    private TextView productName;
    private TextView positive;
    private String productId;
    private String branchId;
    private int primary;
    /**
     * Selected filter index, 0 to 5, sent as the "type" parameter.
     */
    private int commentType;
    /**
     * The next 1-based page to request; it advances only after a full page arrives.
     */
    private int pageIndex = 1;
    /**
     * Set while a page request is in flight, so scrolling cannot start overlapping requests.
     */
    private boolean loadingPage;
    /**
     * Becomes false once a page returns fewer than PAGE_SIZE items.
     */
    private boolean hasMore = true;
    /**
     * Identifies the latest page request; responses from older requests are ignored.
     */
    private int reviewRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_comment_list);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_comment_page));

        productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        branchId = getIntent().getStringExtra(EXTRA_BRANCH_ID);
        list = (RecyclerView) findViewById(R.id.mym_comment_list);
        header = findViewById(R.id.mym_comment_header);
        empty = findViewById(R.id.mym_comment_empty);
        loading = (ProgressBar) findViewById(R.id.mym_comment_loading);
        filters = (LinearLayout) findViewById(R.id.mym_comment_filters);
        productName = (TextView) findViewById(R.id.mym_comment_product_name);
        positive = (TextView) findViewById(R.id.mym_comment_positive);
        ((SimpleDraweeView) findViewById(R.id.mym_comment_empty_image)).setImageURI(
                Uri.parse(MymApiConfig.image("Images/no-comment.png")));
        findViewById(R.id.mym_comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this));
        primary = MymThemeManager.get().primary();
        // Gets the current primary colour now; applyTheme pushes the loaded colour later.
        adapter = new MymCommentAdapter(rows, new MymCommentAdapter.ImageClickListener() {
            @Override
            public void onImageClick(List<String> urls, int index) {
                showImages(urls, index);
            }
        }, MymThemeManager.get().primary());
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count, and nothing happens while a page is loading or
                // after the last page.
                if (dy <= 0 || loadingPage || !hasMore) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Prefetches when the last visible item is within two of the end: with 10 rows,
                // position 8 already triggers page two.
                if (manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    loadReviews(false);
                }
            }
        });
        themeCallback = new MymThemeManager.Callback() {
            @Override
            public void onThemeChanged(MymThemeManager manager) {
                applyTheme();
            }
        };

        // The callback runs applyTheme, which also builds the filter bar; the statistics response
        // builds it too, so whichever arrives first draws it.
        MymThemeManager.get().load(this, http, themeCallback);
        loadStatistics();
        loadReviews(true);
    }

    private void applyTheme() {
        // Cached because rebuildFilters and the rate span read the field rather than the theme
        // manager.
        primary = MymThemeManager.get().primary();
        findViewById(R.id.mym_comment_toolbar).setBackgroundColor(primary);
        adapter.setPrimary(primary);
        rebuildFilters();
    }

    private void rebuildFilters() {
        // The bar is rebuilt from scratch so that labels reflect the latest counts and the
        // selected item's colour.
        filters.removeAllViews();
        for (int i = 0; i < FILTER_NAMES.length; i++) {
            TextView item = new TextView(this);
            item.setGravity(Gravity.CENTER);
            MymRpx.setTextRpx(item, 26);
            item.setLineSpacing(0, 0.92f);
            item.setTextColor(i == commentType ? primary : Color.rgb(51, 51, 51));
            // Produces two-line labels such as "好评\n(12)".
            item.setText(FILTER_NAMES[i] + "\n(" + counts[i] + ")");
            final int type = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the filter that is already selected is ignored; any other choice
                    // reloads from page one.
                    if (commentType != type) {
                        commentType = type;
                        rebuildFilters();
                        loadReviews(true);
                    }
                }
            });
            // Width 0 with weight 1 makes all six labels equal width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            filters.addView(item, params);
        }
    }

    private void loadStatistics() {
        Map<String, Object> params = baseParams();
        calls.add(http.get("product/GetStatisticsReview", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                // Any parse error is swallowed, and so is a network failure, leaving counts, name
                // and header untouched.
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    if (!success(root)) return;
                    JsonObject data = object(root, "data");
                    // The total falls back to a capitalized key, then to 0.
                    counts[0] = integer(data, "reviewNum", integer(data, "ReviewNum", 0));
                    counts[1] = integer(data, "reviewNum1", 0);
                    counts[2] = integer(data, "reviewNum2", 0);
                    counts[3] = integer(data, "reviewNum3", 0);
                    counts[4] = integer(data, "reviewNumImg", 0);
                    counts[5] = integer(data, "appendReviewNum", 0);
                    productName.setText(text(data, "productName", text(data, "ProductName", "")));
                    // Example: 45 positive of 60 gives 4500/60 = 75, shown as 75%. With no reviews
                    // the rate shows 100.
                    int rate = counts[0] <= 0 ? 100 : Math.round(counts[1] * 100f / counts[0]);
                    SpannableString rateText = new SpannableString("好评率  " + rate + "%");
                    // Index 5 skips "好评率" and the two spaces, so only the number and "%" take the
                    // primary colour cached at response time; a later theme change does not
                    // recolour it.
                    rateText.setSpan(new ForegroundColorSpan(primary), 5, rateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    positive.setText(rateText);
                    // The header is hidden when the total is zero or below.
                    header.setVisibility(counts[0] <= 0 ? View.GONE : View.VISIBLE);
                    rebuildFilters();
                    renderState();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(IOException error) {
            }
        }));
    }

    private void loadReviews(final boolean reset) {
        if (loadingPage && !reset) return;
        final int request = ++reviewRequest;
        // A reset restarts paging and shows the spinner, but old rows stay on screen until a
        // response clears them.
        if (reset) {
            pageIndex = 1;
            hasMore = true;
            loading.setVisibility(View.VISIBLE);
        }
        loadingPage = true;
        Map<String, Object> params = baseParams();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", PAGE_SIZE);
        params.put("type", commentType);
        calls.add(http.get("product/GetLoadReview", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                if (request != reviewRequest) return;
                // Cleared before parsing, so any outcome allows the next request.
                loadingPage = false;
                loading.setVisibility(View.GONE);
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    // A rejected response clears rows only for a reset; an appended page keeps
                    // earlier rows and leaves hasMore as it was.
                    if (!success(root)) {
                        if (reset) rows.clear();
                        renderState();
                        return;
                    }
                    JsonObject data = object(root, "data");
                    JsonArray items = array(data, "Data");
                    // A lowercase key is tried when "Data" holds an empty array.
                    if (items.size() == 0) items = array(data, "data");
                    if (reset) rows.clear();
                    for (JsonElement item : items) {
                        // Elements that are not objects are skipped.
                        if (item.isJsonObject()) rows.add(item.getAsJsonObject());
                    }
                    // Judged from the raw item count: 10 items means page 2 comes next, while 7
                    // ends paging.
                    hasMore = items.size() >= PAGE_SIZE;
                    if (hasMore) pageIndex++;
                    renderState();
                } catch (Exception ignored) {
                    // A malformed body is handled the same way as a rejected response.
                    if (reset) rows.clear();
                    renderState();
                }
            }

            @Override
            public void onFailure(IOException error) {
                // A network failure behaves like a rejected response, except that the loading flag
                // and spinner are also reset here.
                if (request != reviewRequest) return;
                loadingPage = false;
                loading.setVisibility(View.GONE);
                if (reset) rows.clear();
                renderState();
            }
        }));
    }

    private Map<String, Object> baseParams() {
        // Insertion order is kept, so ProductId and shopBranchId always lead the parameters.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ProductId", productId);
        params.put("shopBranchId", branchId);
        return params;
    }

    private void renderState() {
        adapter.notifyDataSetChanged();
        // The empty view and the list are swapped based on whether rows is empty.
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showImages(final List<String> images, int index) {
        if (images == null || images.isEmpty()) return;
        // A full-screen dialog holds a pager with one page per image URL.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are created when the pager asks for them; tapping any image closes the
                // dialog.
                SimpleDraweeView image = new SimpleDraweeView(MymCommentListActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageURI(Uri.parse(images.get(position)));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with instantiateItem: each image view is its own key, which
                // isViewFromObject compares by identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // The start index is clamped into range: index 5 with 3 images opens the third, and a
        // negative index opens the first.
        pager.setCurrentItem(Math.max(0, Math.min(index, images.size() - 1)));
        dialog.setContentView(pager);
        dialog.show();
    }

    /**
     * Prefers a boolean "success". If that is missing or not boolean, it accepts "code" equal to
     * 0, and anything else counts as failure.
     */
    private static boolean success(JsonObject object) {
        try {
            return object.get("success").getAsBoolean();
        } catch (Exception ignored) {
            try {
                return object.get("code").getAsInt() == 0;
            } catch (Exception error) {
                return false;
            }
        }
    }
    /**
     * Returns an empty object when the member exists but is not an object.
     */
    private static JsonObject object(JsonObject source, String name) { try { return source.getAsJsonObject(name); } catch (Exception ignored) { return new JsonObject(); } }
    /**
     * Returns an empty array when the member is missing or is not an array.
     */
    private static JsonArray array(JsonObject source, String name) { try { JsonArray value = source.getAsJsonArray(name); return value == null ? new JsonArray() : value; } catch (Exception ignored) { return new JsonArray(); } }
    /**
     * Returns the fallback for a missing key, a JSON null or a value that cannot be read as a
     * string.
     */
    private static String text(JsonObject source, String key, String fallback) { try { return source.has(key) && !source.get(key).isJsonNull() ? source.get(key).getAsString() : fallback; } catch (Exception ignored) { return fallback; } }
    /**
     * Returns the fallback for any missing or non-numeric value.
     */
    private static int integer(JsonObject source, String key, int fallback) { try { return source.get(key).getAsInt(); } catch (Exception ignored) { return fallback; } }

    @Override
    protected void onDestroy() {
        // Cancels every Call ever started, including ones that already finished.
        for (Call call : calls) {
            if (call != null) call.cancel();
        }
        // Unregistered so the theme manager no longer calls applyTheme on this destroyed
        // activity's views.
        MymThemeManager.get().removeCallback(themeCallback);
        super.onDestroy();
    }
}
