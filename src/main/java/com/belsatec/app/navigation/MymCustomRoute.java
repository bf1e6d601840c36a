/*
 * Lists the in-app routes that a configured link can point to, each with a canonical page path and
 * extra fragments that also identify it. matches lowercases both sides and succeeds when the link
 * contains any of those strings, either whole or with its leading slash dropped. The router tests
 * routes one at a time in a fixed order and takes the first that matches.
 */
package com.belsatec.app.navigation;

import android.text.TextUtils;

import java.util.Locale;

public enum MymCustomRoute {
    CATEGORY("/pages/categories/categories", "categories"),
    STORE_HOME("/pages/storehome/storehome", "storehome"),
    CART("/pages/cart/cart", "/cart"),
    USER_CENTER("/pages/usercenter/usercenter", "usercenter"),
    HOME("/pages/index/index", "pages/index"),
    ADDRESS_LIST("/pages/seleAllAddress/seleAllAddress", "seleAllAddress"),
    CAPITAL_RECORDS("/packageE/pages/userasset/userasset", "userasset"),
    RECHARGE("/packageE/pages/usernewcharge/usernewcharge", "usernewcharge", "userrecharge"),
    BIND_GIFT_CARD("/packageB/pages/bindgiftcard/bindgiftcard", "bindgiftcard"),
    INTEGRAL("/packageE/pages/myintegral/myintegral", "myintegral"),
    INTEGRAL_RECORDS("/packageE/pages/pointsdetails/pointsdetails", "pointsdetails"),
    INTEGRAL_COUPONS("/packageE/pages/integralcoupons/integralcoupons", "integralcoupons"),
    INVITE_DETAILS("/packageE/pages/invitationDetailsList/invitationDetailsList", "invitationDetailsList"),
    INVITE_RECORDS("/packageE/pages/invitationAllRecord/invitationAllRecord", "invitationAllRecord"),
    INVITE_POSTERS("/packageE/pages/bannershare/bannershare", "bannershare"),
    INVITE("/pages/invite/invite"),
    COUPON_DETAIL("/packageE/pages/coupondetail/coupondetail", "coupondetail"),
    COUPON("/pages/coupon/coupon"),
    LOGIN("/pages/login/login"),
    SEARCH("/pages/search/search", "historysearch"),
    COMMERCE_CENTER("/packageC/pages/commercecenter/commercecenter", "commercecenter"),
    ACTIVE_MOVIE("/packageE/pages/activemovie/activemovie", "activemovie"),
    BANK_ACTIVE("/packageE/pages/bankactive/bankactive", "bankactive"),
    NEW_ACTIVE("/pages/newactive/newactive", "newactive"),
    ACTIVE("/pages/active/active"),
    BUY_ORDER("/packageC/pages/buyorder/buyorder", "buyorder"),
    SHOWCASE("/packageE/pages/showcase/showcase", "showcase"),
    PRODUCT_DETAIL("/pages/productdetail/productdetail", "productdetail");

    private final String canonicalPath;
    /**
     * Holds the canonical path at index 0, then the fallbacks in declared order, so a route with
     * no fallbacks matches on its path alone.
     */
    private final String[] matchValues;

    MymCustomRoute(String path, String... fallbackPaths) {
        canonicalPath = path;
        matchValues = new String[1 + fallbackPaths.length];
        matchValues[0] = path;
        System.arraycopy(fallbackPaths, 0, matchValues, 1, fallbackPaths.length);
    }

    public String path() {
        return canonicalPath;
    }

    /**
     * This is a substring test, not equality, so "/pages/cart/cart?x=1" and any other link
     * containing "/cart" both match CART; a null or empty link never matches.
     */
    public boolean matches(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        String normalizedLink = link.toLowerCase(Locale.ROOT);
        for (String value : matchValues) {
            String normalizedValue = value.toLowerCase(Locale.ROOT);
            if (normalizedLink.contains(normalizedValue)) {
                return true;
            }
            // 去掉开头的 / 后再做一次弱匹配。
            if (normalizedValue.startsWith("/") && normalizedLink.contains(normalizedValue.substring(1))) {
                // Example: "pages/index/index?x=1" does not contain "/pages/index/index", but it
                // does contain "pages/index/index", so HOME matches here.
                return true;
            }
        }
        return false;
    }
}
