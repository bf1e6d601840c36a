/*
 * Turns a configured link plus a numeric link type into in-app navigation. navigate normalizes the
 * link, then tests MymCustomRoute values in a fixed order and opens the screen of the first match,
 * reading ids from query parameters under several alternative keys. Only when no route matches
 * does the link type decide the action: dial a number, fetch a URL, open a web view, launch a mini
 * program or open a service. Service entries call an HTTP endpoint and either open the returned
 * URL or pass the returned data to a mini program. Screens that need an account go through
 * requireLogin, and tab targets go to MainActivity directly or through intent extras.
 */
package com.belsatec.app.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.MainActivity;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.active.MymActiveActivity;
import com.belsatec.app.page.active.MymActiveMovieActivity;
import com.belsatec.app.page.active.MymBankActiveActivity;
import com.belsatec.app.page.active.MymNewActiveActivity;
import com.belsatec.app.page.address.MymAddressListActivity;
import com.belsatec.app.page.commerce.MymCommerceCenterActivity;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.belsatec.app.page.member.MymCouponDetailActivity;
import com.belsatec.app.page.member.MymMemberFeatureActivity;
import com.belsatec.app.page.order.MymBuyOrderActivity;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.page.search.MymHistorySearchActivity;
import com.belsatec.app.page.store.MymShowcaseActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MymNavigationRouter {
    /**
     * The tab indexes used in this class are 0 for home, 1 for category, 2 for store home, 3 for
     * cart and 4 for user center.
     */
    private static final int TAB_CART = 3;

    private MymNavigationRouter() {
    }

    public static void openCart(Context context) {
        openMainTab(context, TAB_CART);
    }

    /**
     * requestService is called with miniProgram false here, so the user must be logged in before
     * the request is sent.
     */
    public static void openWashService(Context context) {
        if (context != null) {
            requestService(context, "Home/GetWashServiceUrl", false);
        }
    }

    /**
     * Does nothing when the fragment is detached and has no activity. An empty link is allowed
     * only for types 50 and 51, because those branches never read the link.
     */
    public static void navigate(Fragment fragment, int linkType, String rawLink) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(rawLink) && linkType != 50 && linkType != 51) {
            return;
        }
        navigate(fragment.getActivity(), linkType, rawLink);
    }

    /**
     * Route checks run top to bottom and the first match returns, so a link containing strings
     * from several routes goes to the earliest one. All route checks run before any linkType
     * check, so a route link wins over its type; PRODUCT_DETAIL is the only route that also reads
     * linkType.
     */
    public static void navigate(Context context, int linkType, String rawLink) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(rawLink) && linkType != 50 && linkType != 51) {
            return;
        }
        // rawLink can be null here only for types 50 and 51, and it becomes "" for them.
        String link = rawLink == null ? "" : rawLink.trim();
        Log.e("自定义跳转url", String.valueOf(rawLink));

        // Strips every leading "../" and then puts "/pages/" in front:
        // "../../productdetail/productdetail?id=5" becomes
        // "/pages/productdetail/productdetail?id=5".
        if (link.startsWith("../")) {
            while (link.startsWith("../")) {
                link = link.substring(3);
            }
            link = "/pages/" + link;
        }
        if ("#".equals(link)) {
            return;
        }

        if (MymCustomRoute.CATEGORY.matches(link)) {
            // Uses the first non-empty value of categorySubId, id and categoryId, or "" when none
            // is set.
            openCategory(context, valueOr(query(link, "categorySubId"), query(link, "id"), query(link, "categoryId")));
            return;
        }
        if (MymCustomRoute.STORE_HOME.matches(link)) {
            // When deliverTypes is absent, it falls back to the text after the last '=':
            // "storehome?type=2" gives "2".
            openStoreHome(context, valueOr(query(link, "deliverTypes"), lastEqualsValue(link)));
            return;
        }
        if (MymCustomRoute.CART.matches(link)) {
            openCart(context);
            return;
        }
        if (MymCustomRoute.USER_CENTER.matches(link)) {
            openMainTab(context, 4);
            return;
        }
        if (MymCustomRoute.HOME.matches(link)) {
            openMainTab(context, 0);
            return;
        }
        if (MymCustomRoute.ADDRESS_LIST.matches(link)) {
            if (!requireLogin(context)) {
                return;
            }
            MymAddressListActivity.open(context);
            return;
        }
        // The member routes all open MymMemberFeatureActivity with a feature key. INTEGRAL_COUPONS
        // opens the same "integral" key as INTEGRAL.
        if (MymCustomRoute.CAPITAL_RECORDS.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "capital_records");
            }
            return;
        }
        if (MymCustomRoute.RECHARGE.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "recharge");
            }
            return;
        }
        if (MymCustomRoute.BIND_GIFT_CARD.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "gift_card");
            }
            return;
        }
        if (MymCustomRoute.INTEGRAL.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "integral");
            }
            return;
        }
        if (MymCustomRoute.INTEGRAL_RECORDS.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "integral_records");
            }
            return;
        }
        if (MymCustomRoute.INTEGRAL_COUPONS.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "integral");
            }
            return;
        }
        if (MymCustomRoute.INVITE_DETAILS.matches(link)) {
            if (requireLogin(context)) {
                // Query keys are case-sensitive, so both "id" and "ActiveId" are tried.
                MymMemberFeatureActivity.open(context, "invite_details",
                        valueOr(query(link, "id"), query(link, "ActiveId")));
            }
            return;
        }
        if (MymCustomRoute.INVITE_RECORDS.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "invite_records");
            }
            return;
        }
        if (MymCustomRoute.INVITE_POSTERS.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "invite_posters");
            }
            return;
        }
        if (MymCustomRoute.INVITE.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "invite");
            }
            return;
        }
        if (MymCustomRoute.COUPON_DETAIL.matches(link)) {
            if (requireLogin(context)) {
                // The coupon id falls back to the text after the last '=' when neither query key
                // is present.
                MymCouponDetailActivity.open(context, valueOr(query(link, "id"), query(link, "couponId"), lastEqualsValue(link)));
            }
            return;
        }
        if (MymCustomRoute.COUPON.matches(link)) {
            if (requireLogin(context)) {
                MymMemberFeatureActivity.open(context, "coupon");
            }
            return;
        }
        // The login screen opens whether or not a session already exists.
        if (MymCustomRoute.LOGIN.matches(link)) {
            MymSession.openLogin(context);
            return;
        }
        if (MymCustomRoute.SEARCH.matches(link)) {
            MymHistorySearchActivity.open(context);
            return;
        }
        if (MymCustomRoute.COMMERCE_CENTER.matches(link)) {
            MymCommerceCenterActivity.open(context);
            return;
        }
        if (MymCustomRoute.ACTIVE_MOVIE.matches(link)) {
            MymActiveMovieActivity.open(context);
            return;
        }
        if (MymCustomRoute.BANK_ACTIVE.matches(link)) {
            // The id spellings are tried in order, ending with the raw text after the last '='.
            MymBankActiveActivity.open(context, valueOr(query(link, "id"), query(link, "activeId"), query(link, "ActiveId"), lastEqualsValue(link)));
            return;
        }
        if (MymCustomRoute.NEW_ACTIVE.matches(link)) {
            MymNewActiveActivity.open(context, valueOr(query(link, "id"), query(link, "activeId"), query(link, "activeid"), query(link, "ActiveId"), lastEqualsValue(link)));
            return;
        }
        if (MymCustomRoute.ACTIVE.matches(link)) {
            MymActiveActivity.open(context, valueOr(query(link, "id"), query(link, "activeId")));
            return;
        }
        if (MymCustomRoute.BUY_ORDER.matches(link)) {
            if (!requireLogin(context)) {
                return;
            }
            // CurrentId and shopBranchId default to "0"; shopBranchName is passed as returned,
            // which can be null.
            MymBuyOrderActivity.open(context, query(link, "shopBranchName"), valueOr(query(link, "CurrentId"), "0"), valueOr(query(link, "shopBranchId"), "0"));
            return;
        }
        if (MymCustomRoute.SHOWCASE.matches(link)) {
            // isQcode counts as true when it is absent; any present value other than "true" or "1"
            // counts as false.
            MymShowcaseActivity.open(context, query(link, "shopBranchId"), query(link, "shopBranchName"),
                    query(link, "shopImages"), boolQuery(link, "isQcode", true), valueOr(query(link, "CurrentId"), "0"));
            return;
        }
        if (MymCustomRoute.PRODUCT_DETAIL.matches(link)) {
            // productId falls back to the plain "id" parameter.
            String productId = query(link, "productId");
            if (TextUtils.isEmpty(productId)) {
                productId = query(link, "id");
            }
            // Type 1 first asks the server whether the product is on sale and opens it only then;
            // every other type opens the detail screen without that check.
            if (linkType == 1) {
                checkAndOpenProduct(context, productId, link);
            } else {
                MymProductDetailActivity.open(context, productId, jdSku(link), branch(link), sku(link), branch(link));
            }
            return;
        }
        if (linkType == 23) {
            // The link is used as the phone number. ACTION_DIAL only fills in the dialer and does
            // not place the call.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link)));
            return;
        }
        if (linkType == 40) {
            if (!requireLogin(context)) {
                return;
            }
            // The link is treated as an endpoint for MymHttpClient, and the URL it returns opens
            // in a web view.
            requestUrlAndOpen(context, link);
            return;
        }
        // Any absolute http(s) link that matched no route opens in the web view, whatever its
        // type.
        if (link.startsWith("http://") || link.startsWith("https://")) {
            MymWebViewActivity.open(context, link);
            return;
        }
        // Links of these types that contain "http" anywhere open in the web view. The rest go back
        // through navigate with type 0, which cannot reach this branch again, so the recursion
        // ends in a route or in the final toast.
        if (linkType == 8 || linkType == 34 || (linkType >= 35 && linkType <= 38)) {
            if (link.contains("http")) {
                MymWebViewActivity.open(context, link);
            } else {
                navigate(context, 0, link);
            }
            return;
        }
        if (linkType == 33) {
            // The link is passed as the mini program user name, with an empty path and empty extra
            // data.
            launchMiniProgram(context, link, "", "");
            return;
        }
        if (linkType == 48) {
            if (requireLogin(context)) {
                MymAddressListActivity.open(context);
            }
            return;
        }
        if (linkType == 50) {
            openWashService(context);
            return;
        }
        if (linkType == 51) {
            // miniProgram is true, so requestService skips its login check for this service.
            requestService(context, "Home/GetTakeOutServiceInfo", true);
            return;
        }
        // Shown when nothing else handled the link; the toast gives the link without its query
        // string.
        Toast.makeText(context, "页面正在原生化：" + readable(link), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false only for a null context or a position other than 10, 11 or 12, which lets the
     * caller handle those positions itself. It returns true whenever it took over, even if it only
     * redirected to login.
     */
    public static boolean openOrderService(Context context, int position) {
        if (context == null || (position != 10 && position != 11 && position != 12)) {
            return false;
        }
        if (!requireLogin(context)) {
            return true;
        }
        if (position == 10) {
            requestService(context, "Home/GetJdMovieUrl", false);
        } else if (position == 11) {
            requestService(context, "Home/GetWashServiceUrl", false);
        } else {
            requestService(context, "Home/GetTakeOutServiceInfo", true);
        }
        return true;
    }

    /**
     * Opens the product only when the first entry of "data" has IsSell true. An empty list, a
     * missing field, a parse error or a network failure all end silently, with no screen and no
     * toast.
     */
    private static void checkAndOpenProduct(final Context context, final String productId, final String link) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ids", productId);
        // The branch id read from the link, or "0", is sent together with the product id.
        params.put("shopBranchId", branch(link));
        new MymHttpClient("0").get("Home/GetCheckShopProducts", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                try {
                    JsonArray list = new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("data");
                    if (list != null && list.size() > 0 && list.get(0).getAsJsonObject().get("IsSell").getAsBoolean()) {
                        MymProductDetailActivity.open(context, productId, jdSku(link), branch(link), sku(link), branch(link));
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    /**
     * Performs a GET on the endpoint with no parameters and opens "data.url" (or "data.Url") in a
     * web view when it is non-empty. Parse errors are ignored, and only a network failure shows a
     * toast.
     */
    private static void requestUrlAndOpen(final Context context, String endpoint) {
        if (TextUtils.isEmpty(endpoint)) {
            return;
        }
        new MymHttpClient("0").get(endpoint, null, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    JsonObject data = root.getAsJsonObject("data");
                    // The lowercase key wins; "Url" is the default value, and "" is used when both
                    // are missing.
                    String url = value(data, "url", value(data, "Url", ""));
                    if (!TextUtils.isEmpty(url)) {
                        MymWebViewActivity.open(context, url);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(IOException e) {
                Toast.makeText(context, "页面打开失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Login is enforced only for web-view services, because mini-program services skip the check.
     * The session openid is always sent as the only parameter.
     */
    private static void requestService(final Context context, final String endpoint, final boolean miniProgram) {
        if (!miniProgram && !requireLogin(context)) {
            return;
        }
        MymHttpClient client = new MymHttpClient("0");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("openid", MymSession.openId());
        client.get(endpoint, params, false, serviceCallback(context, miniProgram));
    }

    /**
     * Handles the response in this order: a false or missing success flag shows the server's msg,
     * or a default text; missing data shows a toast; a web-view service opens data.url; a
     * mini-program service forwards the whole data object as JSON extData.
     */
    private static MymHttpClient.ResultCallback serviceCallback(final Context context, final boolean miniProgram) {
        return new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    if (!success(root)) {
                        Toast.makeText(context, value(root, "msg", "服务打开失败"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JsonObject data = root.getAsJsonObject("data");
                    if (data == null) {
                        Toast.makeText(context, "服务地址为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!miniProgram) {
                        String url = value(data, "url", value(data, "Url", ""));
                        if (TextUtils.isEmpty(url)) {
                            Toast.makeText(context, "服务地址为空", Toast.LENGTH_SHORT).show();
                        } else {
                            MymWebViewActivity.open(context, url);
                        }
                        return;
                    }
                    launchMiniProgram(context, "YOUR_MINI_PROGRAM_ID", "pages/transferPage/index", data.toString());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(IOException e) {
                Toast.makeText(context, "服务打开失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Returns false for a missing, null or non-boolean "success" field; any exception from the
     * conversion also maps to false.
     */
    private static boolean success(JsonObject root) {
        try {
            return root != null && root.has("success") && !root.get("success").isJsonNull()
                    && root.get("success").getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing when userName is empty. The app is registered with the SDK on every call before
     * the request is sent, and a false result from sendReq shows a toast.
     */
    private static void launchMiniProgram(Context context, String userName, String path, String extData) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
        request.userName = userName;
        request.path = path;
        request.extData = extData;
        request.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        if (!api.sendReq(request)) {
            Toast.makeText(context, "无法打开微信小程序，请检查微信版本或应用签名", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when a session exists. Otherwise it shows a toast, opens login and returns
     * false, and every caller stops at that point.
     */
    private static boolean requireLogin(Context context) {
        if (MymSession.isLoggedIn()) {
            return true;
        }
        Toast.makeText(context, "请先登录账号", Toast.LENGTH_SHORT).show();
        MymSession.openLogin(context);
        return false;
    }

    /**
     * When already inside MainActivity, it switches the tab in place. Otherwise CLEAR_TOP with
     * SINGLE_TOP reuses an existing MainActivity instance, which receives the extras as a new
     * intent.
     */
    private static void openMainTab(Context context, int tab) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).openTab(tab);
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("mym_selected_tab", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Uses the same pattern as openMainTab: tab 1, with the category id added as an extra.
     */
    private static void openCategory(Context context, String categoryId) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).openCategory(categoryId);
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("mym_selected_tab", 1);
        intent.putExtra("mym_category_id", categoryId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Uses the same pattern for tab 2, passing deliverTypes, which may be "".
     */
    private static void openStoreHome(Context context, String deliverTypes) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).openStoreHome(deliverTypes);
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("mym_selected_tab", 2);
        intent.putExtra("mym_deliver_types", deliverTypes);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Tries CurrentShopBranchId, then shopBranchId, then ShopBranchId, and returns "0" when none
     * is set.
     */
    private static String branch(String link) {
        String value = query(link, "CurrentShopBranchId");
        if (TextUtils.isEmpty(value)) {
            value = query(link, "shopBranchId");
        }
        if (TextUtils.isEmpty(value)) {
            value = query(link, "ShopBranchId");
        }
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    /**
     * Tries each casing of the key in turn and returns "" when none is present.
     */
    private static String jdSku(String link) {
        return valueOr(query(link, "jdSkuid"), query(link, "jdSkuId"),
                query(link, "JdSkuId"), query(link, "JDskuId"));
    }

    private static String sku(String link) {
        return valueOr(query(link, "SkuId"), query(link, "skuId"),
                query(link, "SkuID"), query(link, "skuid"));
    }

    /**
     * Returns defaultValue for a missing or null key. A null object or a non-primitive value
     * throws inside the try and also yields defaultValue, which lets callers pass a possibly null
     * "data".
     */
    private static String value(JsonObject object, String key, String defaultValue) {
        try {
            return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns the first non-null, non-empty argument and never returns null: valueOr(null, "",
     * "7") gives "7", and valueOr() gives "".
     */
    private static String valueOr(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Only "true" in any case, or "1", counts as true; a missing or empty value returns
     * defaultValue.
     */
    private static boolean boolQuery(String link, String key, boolean defaultValue) {
        String value = query(link, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * Scheme-less links such as "/pages/x?id=1" parse as hierarchical URIs, so their parameters
     * are found. getQueryParameter throws for opaque URIs like "tel:123", and that case returns
     * null here.
     */
    private static String query(String link, String key) {
        try {
            return Uri.parse(link).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the text after the last '=', or "" when there is no '=' or it is the last character:
     * "a?x=1&y=22" gives "22".
     */
    private static String lastEqualsValue(String link) {
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        int index = link.lastIndexOf('=');
        return index < 0 || index >= link.length() - 1 ? "" : link.substring(index + 1);
    }

    /**
     * Cuts at the first '?'. Because the test is index > 0, a link that starts with '?' is
     * returned whole.
     */
    private static String readable(String link) {
        int index = link.indexOf('?');
        return index > 0 ? link.substring(0, index) : link;
    }
}
