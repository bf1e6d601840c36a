/*
 * Part of the stand-in for the shop's backend: the Retrofit services (com.torlador.app.retrofit.service),
 * POSTs with a JSON body (or none) on the paths of their annotations, the session in the "token"
 * header, answered with {code,msg,data}.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class RetrofitApi {
    private final ShopServer server;
    private final Store store;
    private final LegacyApi legacy;
    /** Keywords each member searched for, newest first (the search page's history). */
    private final java.util.Map<Integer, List<String>> history = new java.util.HashMap<>();

    RetrofitApi(ShopServer server) {
        this.server = server;
        this.store = server.store;
        this.legacy = new LegacyApi(server);
    }

    void register() {
        legacy.at("/V4/member/Info", true, (r, v, m) -> LegacyApi.ok(J.obj(
                "couponCount", store.memberCoupons(m).size(), "inviteCount", J.integer(m.data, "inviteCount", 0),
                "redPackageAmount", J.num(m.data, "redPackageAmount", 0), "isVIP", store.isVip(m),
                "balance", J.money2(m.balance()), "giftBalance", J.money2(m.giftBalance()),
                "adMsg", store.memberCoupons(m).isEmpty() ? "" : "您有 " + store.memberCoupons(m).size() + " 张优惠券可用")));
        // A coupon code (seed couponCodes) adds its coupon to the member's, once
        legacy.at("/Coupon/ExchangeCoupon", true, (r, v, m) -> {
            JsonObject c = store.redeemCouponCode(m, r.get("sn"));
            return LegacyApi.ok("兑换成功：" + J.str(c, "name", ""), J.arr(J.obj("id", J.integer(c, "id", 0))));
        });
        legacy.at("/Member/GetBalance", true, (r, v, m) -> LegacyApi.ok(m.balance()));
        // Balance records, 10 a page
        legacy.at("/Member/GetBalanceTrans", true, (r, v, m) -> {
            List<JsonObject> all = store.balanceRecords(m);
            int start = Math.max(0, Store.parseInt(r.get("start"), 0));
            return LegacyApi.ok(J.obj("pages", (all.size() + 9) / 10, "items", J.arr(all.subList(Math.min(start, all.size()), Math.min(start + 10, all.size())))));
        });
        legacy.at("/order/GetWaitPayOrders", true, (r, v, m) -> {
            JsonArray out = new JsonArray();
            for (JsonObject o : m.orders) {
                if (J.integer(o, "status", -1) != 0) continue;
                JsonArray items = J.array(o, "items");
                int pid = items.size() == 0 ? 0 : J.integer(items.get(0).getAsJsonObject(), "productId", 0);
                out.add(J.obj("id", J.integer(o, "id", 0), "coverUrl", v.cover(pid),
                        "descriptionClose", "待支付 ¥" + J.money2(J.num(o, "amount", 0)),
                        "status", 0, "mymurl", "", "isMym", false));
            }
            return LegacyApi.ok(out);
        });
        // MyCommentActivity: the member's reviews, newest first, each with the product it is of
        legacy.at("/Comment/MyComments", true, (r, v, m) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : J.array(store.seed, "reviews")) {
                if (J.integer(e.getAsJsonObject(), "memberId", 0) == m.id()) mine.add(0, e.getAsJsonObject());
            }
            int limit = Math.max(1, r.getInt("limit", 10)), start = Math.max(0, r.getInt("start", 0));
            JsonArray items = new JsonArray();
            for (int i = start; i < mine.size() && items.size() < limit; i++) {
                JsonObject c = mine.get(i), images = new JsonObject(), p = store.product(J.integer(c, "productId", 0));
                JsonArray imgs = J.array(c, "images");
                for (int k = 0; k < imgs.size() && k < 5; k++) images.addProperty("img" + (k + 1), v.img(imgs.get(k).getAsString()));
                items.add(J.obj("Id", J.integer(c, "id", 0), "AvatarUrl", v.img(J.str(c, "avatarUrl", "")), "Content", J.str(c, "content", ""),
                        "DateCreated", J.str(c, "dateCreated", ""), "Images", images, "MemberId", m.id(), "Nickname", J.str(c, "nickname", ""),
                        "OrderId", J.integer(c, "orderId", 0), "ReplyContent", J.str(c, "replyContent", ""),
                        "Shops", J.arr(J.obj("ProductId", J.integer(c, "productId", 0), "ShopId", J.integer(c, "productId", 0),
                                "ShopImg", v.cover(J.integer(c, "productId", 0)), "ShopName", J.str(p, "name", "")))));
            }
            return LegacyApi.ok(J.obj("start", start, "limit", limit, "total", mine.size(), "pages", (mine.size() + limit - 1) / limit, "items", items));
        });
        legacy.at("/basis/UrlMapper", false, (r, v, m) -> {
            String url = r.get("url");
            // Invite links scanned or tapped map to the invite page on this server.
            return LegacyApi.ok(url.contains("/invite/") ? r.base + "h5/invite" : "");
        });
        legacy.at("/oauth/LoginBind", false, (r, v, m) -> {
            Store.Member b = store.memberByPhone(r.get("mobilePhone"));
            if (b == null || !Store.passwordMatches(b, r.get("password"))) return LegacyApi.fail(1, "账号或密码错误");
            store.bindOpenid(b, r.get("type"), r.get("openid"), true);
            return LegacyApi.ok(v.loginData(b, store.issueToken(b)));
        });
        // third-party sign-in (LoginUtils.check): a bound openid signs its member in; an unbound one answers 1 (bind or register)
        legacy.at("/oauth/logined", false, (r, v, m) -> {
            Store.Member b = store.memberByOpenid(r.get("type"), r.get("openid"));
            if (b != null && J.bool(b.data, "cancelled")) {
                if (r.getInt("checkCancel", 1) != 0) return LegacyApi.fail(-9, "该账号已注销，继续登录将重新注册新账号");
                store.bindOpenid(b, r.get("type"), r.get("openid"), false);
                b = null;
            }
            return b == null ? new LegacyApi.Resp(1, "请绑定手机号", J.el(J.obj("openid", r.get("openid"))))
                    : LegacyApi.ok("登录成功", v.loginData(b, store.issueToken(b)));
        });
        // Alipay sign-in and linking (LoginUtils.aLiLogin, RelieveBind): the auth info its SDK is handed, the site's Alipay app,
        // target_id this request's own (its time, and its member when signed in), signed over the rest
        legacy.at("/oauth/GetAlipayAuth", false, (r, v, m) -> {
            JsonObject d = J.obj("apiname", "com.alipay.account.auth", "app_id", J.str(store.site, "alipayAppId", ""), "app_name", "mc",
                    "auth_type", "AUTHACCOUNT", "biz_type", "openservice", "pid", J.str(store.site, "alipayPid", ""), "product_id", "APP_FAST_LOGIN",
                    "scope", "kuaijie", "sign_type", "RSA2", "target_id", "AUTH" + System.currentTimeMillis() + (m == null ? "" : "M" + m.id()));
            d.addProperty("sign", Signing.md5(d.toString()));
            return LegacyApi.ok(d);
        });
        // BindRegisterActivity: a code to a number not yet registered, then a new member bound to the openid
        legacy.at("/basis/sendregcode", false, (r, v, m) -> {
            if (store.memberByPhone(r.get("mobilephone")) != null) return LegacyApi.fail(-1, "手机号已存在");
            store.sendSmsCode(r.get("mobilephone"));
            return LegacyApi.ok("验证码已发送", "");
        });
        legacy.at("/oauth/RegBind", false, (r, v, m) -> {
            if (store.memberByPhone(r.get("mobilePhone")) != null) return LegacyApi.fail(-1, "手机号已存在");
            if (!store.checkSmsCode(r.get("mobilePhone"), r.get("code"), true)) return LegacyApi.fail(1, "验证码错误或已过期");
            Store.Member b = store.registerMember(r.get("mobilePhone"), r.get("password"));
            if (!r.get("nickname").isEmpty()) b.data.addProperty("nickname", r.get("nickname"));
            store.bindOpenid(b, r.get("type"), r.get("openid"), true);
            return LegacyApi.ok(v.loginData(b, store.issueToken(b)));
        });
        legacy.at("/basis/IsInPolygon2", false, (r, v, m) -> {
            int site = 0;
            if (!r.get("lng").isEmpty() && !r.get("lat").isEmpty()) {
                site = store.siteAt(r.getDouble("lng", 0), r.getDouble("lat", 0));
            } else if (m != null && store.defaultAddress(m) != null) {
                site = store.addressSite(store.defaultAddress(m));
            } else {
                site = Store.parseInt(r.header("deliverSiteId"), 0);
            }
            return site > 0 ? LegacyApi.ok(site) : LegacyApi.fail(1, "当前位置不在配送范围内");
        });
        legacy.at("/version", false, (r, v, m) -> {
            String url = J.str(store.site, "androidDownloadUrl", "");
            return LegacyApi.ok(J.obj("android", J.str(store.site, "androidVersion", ""),
                    "androidUpdateDesc", J.str(store.site, "androidUpdateDesc", ""), "androidForceUpdate", false,
                    "androidDownloadUrl", url.isEmpty() ? "" : v.img(url)));
        });
        legacy.at("/v5/basis/setup", false, (r, v, m) -> LegacyApi.ok(J.obj(
                "launchScreenUrl", v.img("img/launch.png"), "couponCenterUrl", r.base + "h5/coupon",
                "tipsCS", "客服电话 " + J.str(store.site, "kefuPhone", ""), "tipsCS2", J.str(store.site, "serviceTime", ""),
                "recommendTags", J.array(store.seed, "searchTags"), "inviteGiftIconUrl", v.img("img/invite/gift.png"),
                "topDropdownUrl", "", "topDropdownImageUrl", "", "inviteIconUrl", v.img("img/invite/icon.png"),
                "MapUse", J.str(store.site, "mapUse", "baidu"), "inviteUrl", v.link(J.str(store.site, "inviteUrl", "")),
                "b2bPromoterIconUrl", v.img("img/invite/promoter.png"), "isMourning", J.integer(store.site, "isMourning", 0), "selfprotocol", r.base + "h5/selfprotocol")));
        legacy.at("/v4/shop/search", false, this::search);
        legacy.at("/shop/search", false, this::search);
        legacy.at("/SearchKeyword/GetSearchKeywordAndTags", false, (r, v, m) -> {
            List<String> mine = m == null ? null : history.get(m.id());
            return LegacyApi.ok(J.obj("searchKeywords", mine == null
                    ? J.array(store.seed, "searchKeywords") : J.arr(mine), "tags", J.array(store.seed, "searchTags")));
        });
        legacy.at("/SearchKeyword/ClearMemberSearchKeywords", true, (r, v, m) -> {
            history.put(m.id(), new ArrayList<>());
            // SearchActivity reloads the history only on this message
            return LegacyApi.ok("成功", "");
        });
        legacy.at("/ShoppingCart/GetShoppingCarts_v2", false, (r, v, m) -> {
            JsonArray out = new JsonArray();
            for (int id : Store.intList(r.get("shopids"))) {
                JsonObject p = store.product(id);
                if (p == null) continue;
                StringBuilder sites = new StringBuilder("|");
                for (JsonElement s : J.array(store.seed, "deliverSites")) {
                    sites.append(J.integer(s.getAsJsonObject(), "id", 0)).append('|');
                }
                List<JsonObject> ds = store.discountsOf(id);
                out.add(J.obj("id", id, "name", J.str(p, "name", ""), "coverUrl", v.cover(id),
                        "price", store.unitPrice(p), "originalPrice", J.num(p, "originalPrice", 0),
                        "unit", J.str(p, "unit", ""), "summary", J.str(p, "summary", ""),
                        "specification", J.str(p, "specification", ""), "deliveryTime", v.receiveTime(),
                        "cateId", J.integer(p, "cateId", 0), "deliverSitesPath", sites.toString(),
                        "discountid", ds.isEmpty() ? 0 : J.integer(ds.get(0), "id", 0)));
            }
            return LegacyApi.ok(out);
        });
        legacy.at("/member/sharedToday", true, (r, v, m) -> LegacyApi.ok(0));
        // Product's "copy code" share: a code naming the product and the sharing member
        legacy.at("/ShareCode/GetShareCode", true, (r, v, m) -> {
            JsonObject p = store.product(Store.parseInt(r.get("productid"), -1));
            if (p == null) return LegacyApi.fail(1, "商品不存在");
            return LegacyApi.ok(J.obj("ShareCode", "【" + J.str(p, "name", "") + "】复制口令 ¥" + m.id() + "P" + J.integer(p, "id", 0) + "¥"));
        });
    }

    /** v4/shop/search with the app's Search body (keyword, filters JSON, start offset, limit, orderType). */
    private LegacyApi.Resp search(Req r, Views v, Store.Member m) {
        String keyword = r.get("keyword");
        if (keyword.equals("null")) keyword = "";
        if (m != null && !keyword.trim().isEmpty()) {
            List<String> h = history.computeIfAbsent(m.id(), k -> new ArrayList<>());
            h.remove(keyword.trim());
            h.add(0, keyword.trim());
            while (h.size() > 10) h.remove(h.size() - 1);
        }
        int coupon = r.getInt("couponid", 0);
        return LegacyApi.ok(legacy.searchPage(v, keyword, r.get("filters"), r.getInt("discountid", 0),
                store.coupon(coupon > 0 ? coupon : r.getInt("couponTemplateId", 0)),
                Store.parseInt(r.get("start"), 0), Store.parseInt(r.get("limit"), 10),
                Store.parseInt(r.get("orderType"), 0)));
    }
}
