/*
 * Shows a logged-in user's selling hub. It loads one JSON summary from
 * "StoreHome/GetStoreManager", fills in the order amount, the order and product counts, showcase
 * thumbnails and linked stores, and routes taps to feature or review-status screens. onCreate
 * inflates and scales the layout, binds the views and subscribes to theme changes. onResume
 * fetches the summary again each time the page comes to the front. render stores the status codes,
 * audit reasons and branch id in fields that the route methods read later, so taps made before the
 * first response see the defaults (status 0, branch "0"). The static JSON helpers turn missing or
 * mistyped keys into fallbacks instead of exceptions.
 */
package com.belsatec.app.page.commerce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.belsatec.app.page.store.MymShowcaseActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public final class MymCommerceCenterActivity extends AppCompatActivity {
  private final MymHttpClient http = new MymHttpClient("0");
  private TextView amountView;
  private TextView orderCountView;
  private TextView productCountView;
  private TextView showcaseStatusView;
  private TextView openStoreStatusView;
  private LinearLayout productPreviews;
  private LinearLayout boundStores;
  private View openStoreCard;
  private View boundStoresCard;
  private View loading;
  private View showcaseIcon;
  /**
   * Pending manager request, kept so that a newer load or onDestroy can cancel it.
   */
  private Call managerCall;
  private MymThemeManager.Callback themeCallback;
  /**
   * Showcase status from the server. 1 shows the previews and showcase icon and opens features
   * directly, 2 or 3 opens the review-status page, and any other value opens the application form.
   */
  private int showCaseStatus;
  private int openStoreStatus;
  private String showCaseAuditReason = "";
  private String storeAuditReason = "";
  private String shopBranchId = "0";
  private String openStoreRule = "";
  private String showCaseRule = "";

  /**
   * Does nothing for a null context. When logged out it shows a toast and opens the login flow
   * instead of this page.
   */
  public static void open(Context context) {
    if (context == null) return;
    if (!MymSession.isLoggedIn()) {
      Toast.makeText(context, "请先登录账号", Toast.LENGTH_SHORT).show();
      MymSession.openLogin(context);
      return;
    }
    context.startActivity(new Intent(context, MymCommerceCenterActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Repeats the login check for launches that bypass open(). Finishing before setContentView
    // means bindViews never runs, so amountView stays null and onResume skips loading.
    if (!MymSession.isLoggedIn()) {
      MymSession.openLogin(this);
      finish();
      return;
    }
    setContentView(R.layout.activity_mym_commerce_center);
    MymRpx.scaleDesignTree(this, findViewById(R.id.mym_commerce_page));
    bindViews();
    themeCallback = new MymThemeManager.Callback() {
      @Override public void onThemeChanged(MymThemeManager manager) {
        applyTheme(manager);
      }
    };
    // The callback recolours the toolbar on theme changes. It is removed again in onDestroy.
    MymThemeManager.get().load(this, http, themeCallback);
  }

  @Override protected void onResume() {
    super.onResume();
    // amountView is null only when onCreate bailed out for a logged-out user.
    if (amountView != null) loadManager();
  }

  private void bindViews() {
    amountView = findViewById(R.id.mym_commerce_order_amount);
    orderCountView = findViewById(R.id.mym_commerce_order_count);
    productCountView = findViewById(R.id.mym_commerce_product_count);
    showcaseStatusView = findViewById(R.id.mym_commerce_showcase_status);
    openStoreStatusView = findViewById(R.id.mym_commerce_open_store_status);
    productPreviews = findViewById(R.id.mym_commerce_product_previews);
    boundStores = findViewById(R.id.mym_commerce_bound_stores);
    openStoreCard = findViewById(R.id.mym_commerce_open_store_card);
    boundStoresCard = findViewById(R.id.mym_commerce_bound_stores_card);
    loading = findViewById(R.id.mym_commerce_loading);
    showcaseIcon = findViewById(R.id.mym_commerce_showcase_icon);

    ((ImageView) showcaseIcon).setImageResource(R.drawable.mym_commerce_showcase);
    ((ImageView) findViewById(R.id.mym_commerce_select_icon)).setImageResource(R.drawable.mym_commerce_select);
    ((ImageView) findViewById(R.id.mym_commerce_commission_icon)).setImageResource(R.drawable.mym_commerce_commission);
    ((ImageView) findViewById(R.id.mym_commerce_open_store_icon)).setImageResource(R.drawable.mym_commerce_open_store);

    findViewById(R.id.mym_commerce_back).setOnClickListener(v -> finish());
    findViewById(R.id.mym_commerce_today).setOnClickListener(v -> openDataBoard());
    findViewById(R.id.mym_commerce_showcase_card).setOnClickListener(v -> routeShowcase());
    findViewById(R.id.mym_commerce_select_product).setOnClickListener(v -> routeShowcase());
    findViewById(R.id.mym_commerce_commission).setOnClickListener(v -> routeCommission());
    findViewById(R.id.mym_commerce_open_store).setOnClickListener(v -> routeOpenStore());
    // shopBranchId is read at click time, so the icon uses the latest value stored by render.
    showcaseIcon.setOnClickListener(v -> MymShowcaseActivity.open(this, shopBranchId, "", "", true, "0"));
  }

  private void applyTheme(MymThemeManager theme) {
    findViewById(R.id.mym_commerce_toolbar).setBackgroundColor(theme.primary());
    ((TextView) findViewById(R.id.mym_commerce_back)).setTextColor(theme.primaryText());
    ((TextView) findViewById(R.id.mym_commerce_toolbar_title)).setTextColor(theme.primaryText());
  }

  private void loadManager() {
    // Cancels any earlier request so that repeated resumes do not stack responses on the same
    // views.
    if (managerCall != null) managerCall.cancel();
    loading.setVisibility(View.VISIBLE);
    Map<String, String> params = new LinkedHashMap<>();
    params.put("openId", MymSession.openId());
    managerCall = http.getFenxiao("StoreHome/GetStoreManager", params, new MymHttpClient.ResultCallback() {
      @Override public void onResponse(int code, String body) {
        loading.setVisibility(View.GONE);
        try {
          JsonObject root = new JsonParser().parse(body).getAsJsonObject();
          // The error text prefers "msg", then "mes", then the fixed fallback.
          if (!bool(root, "success")) {
            Toast.makeText(MymCommerceCenterActivity.this, text(root, "msg", text(root, "mes", "带货中心加载失败")), Toast.LENGTH_SHORT).show();
            return;
          }
          JsonObject data = object(root, "data");
          // A missing data object goes to the same catch as parse errors, so the user sees one
          // toast.
          if (data == null) {
            throw new IllegalStateException("data missing");
          }
          render(data);
        } catch (Exception e) {
          Toast.makeText(MymCommerceCenterActivity.this, "带货中心数据解析失败", Toast.LENGTH_SHORT).show();
        }
      }

      @Override public void onFailure(IOException e) {
        loading.setVisibility(View.GONE);
        Toast.makeText(MymCommerceCenterActivity.this, "带货中心加载失败，请检查网络", Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void render(JsonObject data) {
    // Missing statuses default to 0, which routes taps to the application forms.
    showCaseStatus = integer(data, "showCaseStatus", 0);
    openStoreStatus = integer(data, "openStoreStatus", 0);
    showCaseAuditReason = text(data, "ShowCaseAduitReason", "");
    storeAuditReason = text(data, "StoreAuditReason", "");
    shopBranchId = text(data, "ShopBranchId", "0");
    openStoreRule = text(data, "OpenStoreRule", "");
    showCaseRule = text(data, "ShowCaseRule", "");
    amountView.setText("¥" + text(data, "orderAmount", "0"));
    orderCountView.setText(text(data, "ordercnt", "0") + " 笔订单");
    setProductCount(text(data, "productcnt", "0"));
    String statusText = text(data, "showCaseStatusxt", "");
    // An empty status text leaves only the warning sign.
    showcaseStatusView.setText(statusText.length() == 0 ? "⚠" : "⚠ " + statusText);
    openStoreStatusView.setText(text(data, "openStoreStatusTxt", ""));
    showcaseIcon.setVisibility(showCaseStatus == 1 ? View.VISIBLE : View.GONE);
    renderProductPreviews(array(data, "products"));
    JsonArray stores = array(data, "bindShopList");
    // With openStoreStatus 1 the open-store card hides, and the bound-store card appears only if
    // at least one store exists. For example, status 1 with an empty list hides both cards.
    openStoreCard.setVisibility(openStoreStatus == 1 ? View.GONE : View.VISIBLE);
    boundStoresCard.setVisibility(openStoreStatus == 1 && stores != null && stores.size() > 0 ? View.VISIBLE : View.GONE);
    renderBoundStores(stores);
    // Persists the two rule texts in the "mym_commerce" preferences. apply writes asynchronously.
    getSharedPreferences("mym_commerce", MODE_PRIVATE).edit()
      .putString("OpenStoreRule", openStoreRule)
      .putString("ShowCaseRule", showCaseRule)
      .apply();
  }

  /**
   * Styles only the suffix. For a count of "12" the text is "12在售", and the spans cover indexes 2
   * to 4, so the number keeps the view's default size and colour.
   */
  private void setProductCount(String count) {
    SpannableString text = new SpannableString(count + "在售");
    int suffixStart = count.length();
    text.setSpan(new AbsoluteSizeSpan(MymRpx.px(this, 24)), suffixStart, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    text.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), suffixStart, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    productCountView.setText(text);
  }

  private void renderProductPreviews(JsonArray products) {
    productPreviews.removeAllViews();
    // Thumbnails show only when the showcase is enabled and has products. The status line shows
    // only when the showcase is not enabled, so status 1 with no products hides both.
    if (showCaseStatus != 1 || products == null || products.size() == 0) {
      productPreviews.setVisibility(View.GONE);
      showcaseStatusView.setVisibility(showCaseStatus == 1 ? View.GONE : View.VISIBLE);
      return;
    }
    showcaseStatusView.setVisibility(View.GONE);
    productPreviews.setVisibility(View.VISIBLE);
    // At most four thumbnails are added, and the arrow tile is always appended after them, even
    // when there are fewer.
    for (int i = 0; i < Math.min(4, products.size()); i++) {
      // A non-object entry becomes null, and text() then returns "", so a thumbnail is still
      // inflated for it.
      JsonObject product = products.get(i).isJsonObject() ? products.get(i).getAsJsonObject() : null;
      // The cast requires the preview layout's root view to be a SimpleDraweeView.
      SimpleDraweeView image = (SimpleDraweeView) inflate(R.layout.item_mym_commerce_preview, productPreviews);
      image.setImageURI(Uri.parse(text(product, "ProductImage", "")));
      productPreviews.addView(image);
    }
    productPreviews.addView(inflate(R.layout.item_mym_commerce_preview_arrow, productPreviews));
  }

  /**
   * Rebuilds the list from scratch on every render. A null array just clears it, and non-object
   * entries are skipped.
   */
  private void renderBoundStores(JsonArray stores) {
    boundStores.removeAllViews();
    if (stores == null) return;
    for (JsonElement item : stores) {
      if (!item.isJsonObject()) continue;
      JsonObject store = item.getAsJsonObject();
      View row = inflate(R.layout.item_mym_commerce_bound_store, boundStores);
      ((SimpleDraweeView) row.findViewById(R.id.commerce_store_logo)).setImageURI(Uri.parse(text(store, "ShopImages", "")));
      ((TextView) row.findViewById(R.id.commerce_store_name)).setText(text(store, "ShopBranchName", ""));
      ((TextView) row.findViewById(R.id.commerce_store_role)).setText("岗位：" + text(store, "RoleName", ""));
      // Each row captures its own url. An empty url makes the tap do nothing.
      String url = text(store, "url", "");
      row.setOnClickListener(v -> {
        if (!TextUtils.isEmpty(url)) {
          MymWebViewActivity.open(this, url);
        }
      });
      boundStores.addView(row);
    }
  }

  /**
   * Inflates against the parent without attaching, so the parent's layout params apply before the
   * caller adds the view. The view is scaled like the rest of the page.
   */
  private View inflate(int layout, ViewGroup parent) {
    View view = getLayoutInflater().inflate(layout, parent, false);
    MymRpx.scaleDesignTree(this, view);
    return view;
  }

  /**
   * Both the showcase card and the select-product entry route through here, based on the last
   * rendered status.
   */
  private void routeShowcase() {
    if (showCaseStatus == 1) {
      MymCommerceFeatureActivity.open(this, "showcase_products");
    } else if (showCaseStatus == 2 || showCaseStatus == 3) {
      MymCommerceStatusActivity.open(this, true, showCaseStatus, showCaseAuditReason);
    } else {
      MymCommerceFeatureActivity.open(this, "showcase_apply");
    }
  }

  /**
   * Commission opens only for an enabled showcase. Otherwise the tap behaves like a showcase tap.
   */
  private void routeCommission() {
    if (showCaseStatus == 1) MymCommerceFeatureActivity.open(this, "commission");
    else routeShowcase();
  }

  /**
   * Status 2 or 3 shows the review page with the store audit reason. Every other status, including
   * 1, opens "store_apply".
   */
  private void routeOpenStore() {
    if (openStoreStatus == 2 || openStoreStatus == 3) {
      MymCommerceStatusActivity.open(this, false, openStoreStatus, storeAuditReason);
    } else {
      MymCommerceFeatureActivity.open(this, "store_apply");
    }
  }

  private void openDataBoard() {
    MymCommerceFeatureActivity.open(this, "data_board");
  }

  private static JsonObject object(JsonObject root, String key) {
    // Returns null instead of throwing when the key is missing or holds a non-object.
    try { return root != null && root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : null; }
    catch (Exception ignored) { return null; }
  }

  private static JsonArray array(JsonObject root, String key) {
    try { return root != null && root.has(key) && root.get(key).isJsonArray() ? root.getAsJsonArray(key) : null; }
    catch (Exception ignored) { return null; }
  }

  /**
   * JSON null or a missing key gives the fallback. A value that getAsString rejects, such as an
   * object, also gives the fallback through the catch.
   */
  private static String text(JsonObject root, String key, String fallback) {
    try { return root != null && root.has(key) && !root.get(key).isJsonNull() ? root.get(key).getAsString() : fallback; }
    catch (Exception ignored) { return fallback; }
  }

  /**
   * A value that cannot be read as an int gives the fallback through the catch.
   */
  private static int integer(JsonObject root, String key, int fallback) {
    try { return root != null && root.has(key) ? root.get(key).getAsInt() : fallback; }
    catch (Exception ignored) { return fallback; }
  }

  /**
   * Missing keys and unreadable values both count as false, which the caller treats as a failed
   * response.
   */
  private static boolean bool(JsonObject root, String key) {
    try { return root != null && root.has(key) && root.get(key).getAsBoolean(); }
    catch (Exception ignored) { return false; }
  }

  /**
   * Cancels the request and unregisters the theme callback before the views go away.
   */
  @Override protected void onDestroy() {
    if (managerCall != null) managerCall.cancel();
    if (themeCallback != null) MymThemeManager.get().removeCallback(themeCallback);
    super.onDestroy();
  }
}
