/*
 * Shows the signed-in user's shopping cart, grouped by shop, and keeps it in step with the server.
 * load fetches the cart into the shared shops list, and render or showState then hand that list to
 * the adapter and switch between the list, an empty or login prompt, and the totals bar. Adapter
 * callbacks (select, quantity, delete, edit, open product) update items in place and then call
 * refreshTotal, reload, or re-query the badge count. Every request is added to calls so that
 * onDestroyView can cancel it, and callbacks drop replies that arrive after the session's openId
 * has changed.
 */
package com.belsatec.app.page.cart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.belsatec.app.MainActivity;
import com.belsatec.app.adapter.MymCartAdapter;
import com.belsatec.app.model.cart.MymCartItem;
import com.belsatec.app.model.cart.MymCartShop;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.order.MymOrderSubmitActivity;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.belsatec.app.ui.MymSelectionDrawable;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.login.Login;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MymCartFragment extends Fragment implements MymCartAdapter.Listener {
    /**
     * The one cart model for this fragment. It is mutated in place and handed to adapter.replace
     * after each change, and showState clears it, so the adapter, refreshTotal, selectAll and
     * settle all read the same items.
     */
    private final List<MymCartShop> shops = new ArrayList<>();
    /**
     * Every request started here is added to this list and removed when it completes; the ones
     * still pending are cancelled and cleared in onDestroyView.
     */
    private final List<Call> calls = new ArrayList<>();
    private MymCartAdapter adapter;
    private MymHttpClient client;
    private View root, state, bottom, loading;
    private TextView all, total, settle, stateText, login;
    private MymThemeManager.Callback themeCallback;
    /**
     * requesting is shared by load and onQuantity, so a quantity change is ignored while the cart
     * is loading, and a reload is skipped while a quantity change is pending. giftMode is sent as
     * IsGift and passed on to order submission.
     */
    private boolean requesting, giftMode;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mym_cart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;
        MymRpx.scaleDesignTree(view.getContext(), view);
        client = new MymHttpClient("0");
        all = view.findViewById(R.id.mym_cart_all);
        total = view.findViewById(R.id.mym_cart_total);
        settle = view.findViewById(R.id.mym_cart_settle);
        state = view.findViewById(R.id.mym_cart_state);
        bottom = view.findViewById(R.id.mym_cart_bottom);
        loading = view.findViewById(R.id.mym_cart_loading);
        stateText = view.findViewById(R.id.mym_cart_state_text);
        login = view.findViewById(R.id.mym_cart_login);
        SwipeMenuRecyclerView list = view.findViewById(R.id.mym_cart_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new MymCartAdapter(this);
        // Only rows whose third creator argument is 2 get a right-side remove item; every other
        // row gets no swipe menu.
        list.setSwipeMenuCreator((left, right, position) -> {
            if (position != 2) return;
            right.addMenuItem(new SwipeMenuItem(view.getContext())
                    .setBackgroundColor(Color.rgb(205, 91, 82))
                    .setText("移除").setTextColor(Color.WHITE).setTextSize(16)
                    .setWidth(MymRpx.px(view.getContext(), 148.0F))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
        });
        list.setSwipeMenuItemClickListener(bridge -> {
            // The position is read before closeMenu, and deletion is only started for a right-side
            // click on a row the adapter reports as a product.
            int pos = bridge.getAdapterPosition();
            bridge.closeMenu();
            if (bridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION && adapter.isProductRow(pos)) adapter.requestDelete(pos);
        });
        list.setAdapter(adapter);
        all.setOnClickListener(v -> selectAll());
        settle.setOnClickListener(v -> settle());
        login.setOnClickListener(v -> {
            if (getActivity() != null) startActivity(new Intent(getActivity(), Login.class));
        });
        // Kept in a field so onDestroyView can unregister the same instance from the theme
        // manager.
        themeCallback = theme -> applyTheme();
        MymThemeManager.get().load(view.getContext(), client, themeCallback);
        // Applies the current primary colour at once, without waiting for the theme load to call
        // back.
        applyTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made elsewhere (login, adding items) show up when
        // returning.
        load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden-to-shown changes do not trigger onResume, so they reload here; the root check
        // skips this before the view exists and after it is destroyed.
        if (!hidden && root != null) load();
    }

    /**
     * Does nothing when the mode is unchanged; otherwise recolours and refetches with the new
     * IsGift value.
     */
    private void switchMode(boolean gift) {
        if (giftMode == gift) return;
        giftMode = gift;
        applyTheme();
        load();
    }

    /**
     * Returns early without a view. Re-pushes shops with the new colour so rows are recoloured,
     * and recomputes the totals bar, whose checkbox drawable also uses the primary colour.
     */
    private void applyTheme() {
        if (root == null) return;
        int color = MymThemeManager.get().primary();
        root.findViewById(R.id.mym_cart_toolbar).setBackgroundColor(color);
        settle.setBackground(MymThemeManager.rounded(color, 4.0F, 0, color, getResources().getDisplayMetrics().density));
        login.setBackground(MymThemeManager.rounded(color, 4.0F, 0, color, getResources().getDisplayMetrics().density));
        adapter.replace(shops, color);
        refreshTotal();
    }

    private boolean loggedIn() { return MymSession.isLoggedIn(); }

    private String openId() { return MymSession.openId(); }

    /**
     * Requires a view and no pending request. When logged out it shows the login prompt without
     * any network call.
     */
    final void load() {
        if (root == null || requesting) return;
        if (!loggedIn()) { showState("您还没有登录", true); return; }
        requesting = true;
        // The openId at request time is kept so the callback can tell whether the user signed out
        // or switched accounts meanwhile.
        String originOpenId = openId();
        loading.setVisibility(View.VISIBLE);
        state.setVisibility(View.GONE);
        // When items are already shown, the totals bar stays visible during a refresh; it is only
        // hidden for an empty cart.
        if (shops.isEmpty()) bottom.setVisibility(View.GONE);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("openId", originOpenId); params.put("shopBranchId", 0); params.put("IsGift", giftMode);
        track(c -> client.get("Cart/GetCartProducts", params, false, c), new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                requesting = false;
                // A reply for a different or ended session is discarded, and the login prompt is
                // shown instead.
                if (!loggedIn() || !originOpenId.equals(openId())) { showState("您还没有登录", true); return; }
                loading.setVisibility(View.GONE);
                try {
                    JsonObject result = new JsonParser().parse(body).getAsJsonObject();
                    if (!success(result)) {
                        // A failure with code 502 is treated as logged out; any other failure
                        // shows the server msg, or a generic load-failed text.
                        if (integer(result, "code", 0) == 502) showState("您还没有登录", true);
                        else showState(text(result, "msg", "购物车加载失败"), false);
                        return;
                    }
                    JsonObject data = result.getAsJsonObject("data");
                    // The shop array may be named "list" or "List". A missing data object or a
                    // non-array value yields an empty cart, not an error.
                    JsonElement value = data == null ? null : member(data, "list", "List");
                    Type type = new TypeToken<List<MymCartShop>>() {}.getType();
                    List<MymCartShop> parsed = value != null && value.isJsonArray() ? new Gson().fromJson(value, type) : Collections.emptyList();
                    shops.clear(); shops.addAll(parsed);
                    // Normalises each shop so later loops never meet null lists, and resets the
                    // edit state. lowestBuy is raised to at least 1, so with a value of 0 an item
                    // at quantity 1 still cannot be decremented to 0 by onQuantity.
                    for (MymCartShop shop : shops) {
                        shop.editing = false;
                        if (shop.items == null) shop.items = new ArrayList<>();
                        if (shop.invalidItems == null) shop.invalidItems = new ArrayList<>();
                        for (MymCartItem item : shop.items) if (item.lowestBuy < 1) item.lowestBuy = 1;
                    }
                    // Any parse or cast exception above lands in the catch and shows the
                    // parse-failed state, which also clears shops.
                    render();
                } catch (Exception e) { showState("购物车数据解析失败", false); }
            }
            @Override public void onFailure(IOException e) {
                requesting = false;
                if (!loggedIn() || !originOpenId.equals(openId())) { showState("您还没有登录", true); return; }
                loading.setVisibility(View.GONE); showState("购物车加载失败，请检查网络", false);
            }
        });
    }

    /**
     * Also asks the server for the badge count. For an empty cart it shows the empty image and
     * text; otherwise it hides the state view and shows the totals bar.
     */
    private void render() {
        refreshCartCountFromServer();
        adapter.replace(shops, MymThemeManager.get().primary());
        boolean empty = shops.isEmpty();
        if (empty && getContext() != null)
            Picasso.with(getContext())
                    .load(MymApiConfig.image("Images/shopcart-empty.png"))
                    .fit()
                    .centerInside()
                    .into((android.widget.ImageView) root.findViewById(R.id.mym_cart_state_image));
        state.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Resets the text and hides the login button, because an earlier showState may have
        // changed both.
        stateText.setText("购物车空空如也~"); login.setVisibility(View.GONE);
        bottom.setVisibility(empty ? View.GONE : View.VISIBLE); refreshTotal();
    }

    /**
     * Clears the cart, refreshes the badge, and shows the given message, with the login button
     * only when login is true. The parameter hides the field of the same name, hence this.login.
     * The totals bar is hidden, so refreshTotal is not needed here.
     */
    private void showState(String text, boolean login) {
        shops.clear();
        refreshCartCountFromServer();
        if (adapter != null) adapter.replace(shops, MymThemeManager.get().primary());
        if (getContext() != null)
            Picasso.with(getContext())
                    .load(MymApiConfig.image("Images/shopcart-empty.png"))
                    .fit()
                    .centerInside()
                    .into((android.widget.ImageView) root.findViewById(R.id.mym_cart_state_image));
        state.setVisibility(View.VISIBLE); stateText.setText(text); this.login.setVisibility(login ? View.VISIBLE : View.GONE);
        bottom.setVisibility(View.GONE); loading.setVisibility(View.GONE);
    }

    /**
     * Only items with showItemCart true and showStatus 1 count. Example: selected 12.50 × 2 plus
     * unselected 3.00 × 1 gives "总价: ¥25.00" with the select-all box unchecked. With no such
     * items, valid is false, the box is unchecked and the total is 0.00.
     */
    private void refreshTotal() {
        double sum = 0; boolean valid = false, allSelected = true;
        for (MymCartShop shop : shops) for (MymCartItem item : shop.items) {
            if (!item.showItemCart || item.showStatus != 1) continue;
            valid = true; if (item.selected) sum += item.price * item.quantity; else allSelected = false;
        }
        boolean checked = valid && allSelected;
        all.setText("全选");
        all.setCompoundDrawablesWithIntrinsicBounds(new MymSelectionDrawable(all.getContext(), checked, valid, MymThemeManager.get().primary()), null, null, null);
        all.setTextColor(Color.rgb(51, 51, 51));
        total.setText("总价: ¥" + new DecimalFormat("0.00").format(sum));
    }

    /**
     * Logged out or not yet set up means 0 without a request. Uses the session's branch id and the
     * variant without login redirect, so a logged-out reply shows no login screen.
     */
    private void refreshCartCountFromServer() {
        if (client == null || !loggedIn()) {
            updateCartCount(0);
            return;
        }
        String originOpenId = openId();
        Map<String, Object> params =
                Collections.singletonMap("shopBranchId", MymSession.shopBranchId());
        track(c -> client.getWithoutLoginRedirect(
                "Cart/GetCartCount", params, false, c), new MymHttpClient.ResultCallback() {
                    @Override
                    public void onResponse(int code, String body) {
                        if (!loggedIn() || !originOpenId.equals(openId())) return;
                        try {
                            JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                            JsonElement data = root.get("data");
                            // data may be the count itself or an object; in an object, the first
                            // non-null key of the list below wins. Example:
                            // {"data":{"cartCount":3}} gives 3. Negative values become 0, and any
                            // error or failure leaves the badge unchanged.
                            int count =
                                    data != null && data.isJsonPrimitive()
                                            ? data.getAsInt()
                                            : 0;
                            if (data != null && data.isJsonObject()) {
                                JsonElement value =
                                        member(
                                                data.getAsJsonObject(),
                                                "CartCount",
                                                "cartCount",
                                                "shoppingcart_count",
                                                "ShoppingCartCount",
                                                "count",
                                                "Count",
                                                "TotalQuantity",
                                                "totalQuantity",
                                                "TotalCount",
                                                "totalCount");
                                if (value != null && value.isJsonPrimitive())
                                    count = value.getAsInt();
                            }
                            updateCartCount(Math.max(0, count));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {}
                });
    }

    /**
     * Stores the count in SPUtils under "shoppingcart_count" and, when hosted by MainActivity,
     * updates its badge. Negatives are stored as 0.
     */
    private void updateCartCount(int count) {
        SPUtils.getInstance().put("shoppingcart_count", Math.max(0, count));
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).updateCartBadge(Math.max(0, count));
    }

    /**
     * Editing is local only: it toggles the shop's flag and redraws, with no request.
     */
    @Override public void onEdit(MymCartShop shop) { shop.editing = !shop.editing; adapter.replace(shops, MymThemeManager.get().primary()); }

    /**
     * isselect is computed before the flip, so it carries the new state. The change is shown at
     * once, and the request reloads the cart whether it succeeds or fails, so the server's state
     * wins.
     */
    @Override public void onSelect(MymCartShop shop, MymCartItem item) {
        Map<String, Object> params = new LinkedHashMap<>(); params.put("openId", openId()); params.put("selectid", item.id);
        params.put("isselect", !item.selected); params.put("shopBranchId", item.branchId);
        item.selected = !item.selected; refreshTotal(); adapter.replace(shops, MymThemeManager.get().primary());
        fire("Cart/GetCartSelectIds", params, true);
    }

    /**
     * If any eligible item is unselected, everything becomes selected; otherwise everything is
     * deselected. Example: three eligible items with two selected sends one request, for the
     * third. These requests do not reload.
     */
    private void selectAll() {
        boolean target = false;
        // break leaves only the inner loop; later shops are still scanned, but target stays true.
        for (MymCartShop shop : shops) for (MymCartItem item : shop.items) if (item.showItemCart && item.showStatus == 1 && !item.selected) { target = true; break; }
        for (MymCartShop shop : shops) for (MymCartItem item : shop.items) {
            if (!item.showItemCart || item.showStatus != 1 || item.selected == target) continue;
            item.selected = target; Map<String, Object> params = new LinkedHashMap<>();
            params.put("openId", openId()); params.put("selectid", item.id); params.put("isselect", target); params.put("shopBranchId", item.branchId);
            fire("Cart/GetCartSelectIds", params, false);
        }
        adapter.replace(shops, MymThemeManager.get().primary()); refreshTotal();
    }

    /**
     * direction is sent as quantity, so the server gets a change (such as +1 or -1), not a new
     * total. Example: quantity 3 with lowestBuy 3 and direction -1 shows a toast and sends
     * nothing.
     */
    @Override public void onQuantity(MymCartShop shop, MymCartItem item, int direction) {
        if (requesting || item.invalid) return;
        if (direction < 0 && item.quantity <= item.lowestBuy) { Toast.makeText(getContext(), "受不了了，宝贝不能再减少啦", Toast.LENGTH_SHORT).show(); return; }
        requesting = true; Map<String, Object> params = new LinkedHashMap<>(); params.put("openId", openId());
        params.put("shopBranchId", shop.id); params.put("skuId", item.skuId); params.put("quantity", direction);
        track(c -> client.get("Cart/GetUpdateToCart", params, false, c), new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                requesting = false; try {
                    JsonObject result = new JsonParser().parse(body).getAsJsonObject();
                    // On success the same change is applied locally instead of reloading. A
                    // rejection or an unreadable reply reloads the cart to resync.
                    if (success(result)) { item.quantity += direction; refreshCartCountFromServer(); adapter.replace(shops, MymThemeManager.get().primary()); refreshTotal(); }
                    else { Toast.makeText(getContext(), text(result, "msg", "数量修改失败"), Toast.LENGTH_SHORT).show(); load(); }
                } catch (Exception e) { load(); }
            }
            // A network failure only clears the flag and shows a toast; the local quantity is left
            // as it was.
            @Override public void onFailure(IOException e) { requesting = false; Toast.makeText(getContext(), "数量修改失败", Toast.LENGTH_SHORT).show(); }
        });
    }

    /**
     * Asks for confirmation first. The item's branchId is used when non-empty, otherwise the shop
     * id, and the cart reloads only after a successful delete.
     */
    @Override public void onDelete(MymCartShop shop, MymCartItem item) {
        if (getActivity() == null) return;
        new AlertDialog.Builder(getActivity()).setMessage("确认要删除该商品吗？").setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("shopBranchId", TextUtils.isEmpty(item.branchId) ? shop.id : item.branchId);
                    params.put("openId", openId()); params.put("SkuIds", item.skuId);
                    track(c -> client.get("Cart/getdelCartItem", params, false, c), new MymHttpClient.ResultCallback() {
                        @Override public void onResponse(int code, String body) {
                            try {
                                JsonObject result = new JsonParser().parse(body).getAsJsonObject();
                                if (success(result)) load(); else Toast.makeText(getContext(), text(result, "msg", "删除失败"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) { Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show(); }
                        }
                        @Override public void onFailure(IOException e) { Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show(); }
                    });
                }).show();
    }

    /**
     * Opens product details, using the same branch fallback as deletion.
     */
    @Override public void onProduct(MymCartShop shop, MymCartItem item) {
        if (getActivity() != null) MymProductDetailActivity.open(getActivity(), item.productId, item.jdSkuId, TextUtils.isEmpty(item.branchId) ? shop.id : item.branchId, item.skuId);
    }

    /**
     * Collects the ids of every selected item across all shops, comma-joined, as in "a,b". The
     * server checks them before the order screen opens.
     */
    private void settle() {
        List<String> ids = new ArrayList<>();
        for (MymCartShop shop : shops) for (MymCartItem item : shop.items) if (item.selected) ids.add(item.id);
        if (ids.isEmpty()) { Toast.makeText(getContext(), "请选择要结算的商品", Toast.LENGTH_SHORT).show(); return; }
        Map<String, Object> params = new LinkedHashMap<>(); params.put("openId", openId()); params.put("cartItemIds", TextUtils.join(",", ids));
        loading.setVisibility(View.VISIBLE);
        track(c -> client.get("Cart/GetCheckSettlement", params, false, c), new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                loading.setVisibility(View.GONE); try {
                    JsonObject result = new JsonParser().parse(body).getAsJsonObject();
                    // On success the order screen gets the same id string and the current gift
                    // mode; on failure the cart reloads to show the changed state.
                    if (success(result)) { if (getContext() != null) MymOrderSubmitActivity.openCart(getContext(), TextUtils.join(",", ids), giftMode); }
                    else { Toast.makeText(getContext(), text(result, "msg", "商品状态已变化"), Toast.LENGTH_SHORT).show(); load(); }
                } catch (Exception e) { Toast.makeText(getContext(), "结算校验失败", Toast.LENGTH_SHORT).show(); }
            }
            @Override public void onFailure(IOException e) { loading.setVisibility(View.GONE); Toast.makeText(getContext(), "结算校验失败", Toast.LENGTH_SHORT).show(); }
        });
    }

    /**
     * Sends a request whose reply body is ignored; with reload set, the cart refetches on both
     * success and failure.
     */
    private void fire(String path, Map<String, Object> params, boolean reload) {
        track(c -> client.get(path, params, false, c), new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) { if (reload) load(); }
            @Override public void onFailure(IOException e) { if (reload) load(); }
        });
    }

    private interface Starter { Call start(MymHttpClient.ResultCallback callback); }

    /**
     * Starts a request, keeps its call in calls while it is pending, and drops it once a reply or
     * failure arrives.
     */
    private void track(Starter starter, MymHttpClient.ResultCallback callback) {
        Call[] call = new Call[1];
        call[0] = starter.start(new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) { calls.remove(call[0]); callback.onResponse(code, body); }
            @Override public void onFailure(IOException e) { calls.remove(call[0]); callback.onFailure(e); }
        });
        calls.add(call[0]);
    }

    /**
     * Returns false when "success" is missing, null or not a boolean.
     */
    static boolean success(JsonObject result) { try { return result.get("success").getAsBoolean(); } catch (Exception e) { return false; } }
    /**
     * Returns fallback when the key is missing or not readable as an int.
     */
    private static int integer(JsonObject value, String key, int fallback) { try { return value.get(key).getAsInt(); } catch (Exception e) { return fallback; } }
    /**
     * Returns fallback for a missing, JSON-null or non-string-convertible value.
     */
    static String text(JsonObject value, String key, String fallback) { try { return value.has(key) && !value.get(key).isJsonNull() ? value.get(key).getAsString() : fallback; } catch (Exception e) { return fallback; } }
    /**
     * Returns the value of the first key present with a non-null value, or null when none matches.
     */
    private static JsonElement member(JsonObject object, String... keys) { for (String key : keys) if (object.has(key) && !object.get(key).isJsonNull()) return object.get(key); return null; }

    /**
     * Cancels all tracked requests and unregisters the theme callback. Clearing root makes load,
     * applyTheme and onHiddenChanged do nothing until the view is created again.
     */
    @Override public void onDestroyView() {
        for (Call call : calls) if (call != null) call.cancel();
        calls.clear();
        if (themeCallback != null) MymThemeManager.get().removeCallback(themeCallback);
        themeCallback = null; root = null; super.onDestroyView();
    }
}
