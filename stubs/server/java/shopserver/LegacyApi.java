/*
 * Part of the stand-in for the shop's backend: the legacy stack. Every endpoint constant X of
 * com.torlador.app.constant.Constant is POST /api/X (BUY_AG = /order/BuyAgain, DELETE_ORDER =
 * /order/delete); fields arrive as a form (or multipart, or a JSON body for the settlement calls),
 * the session is the "token" header, and answers are {code,msg,data} with code 0 = success and
 * -99 = a login is needed.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class LegacyApi {
    /** What a handler answers: the envelope's code, msg and data. */
    static final class Resp {
        final int code;
        final String msg;
        final JsonElement data;

        Resp(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    interface Handler {
        Resp handle(Req req, Views v, Store.Member m) throws Exception;
    }

    static final int NEED_LOGIN = -99;

    private final ShopServer server;
    private final Store store;
    /** The members who like each recipe (HOME_CATE_ZAN). */
    private final java.util.Map<Integer, java.util.Set<Integer>> recipeLikes = new java.util.HashMap<>();
    /** The surveyed market prices, by "martId:productId" (MARKET_UPDATE_PRODUCT_PRICE). */
    private final java.util.Map<String, Double> marketPrices = new java.util.HashMap<>();

    LegacyApi(ShopServer server) {
        this.server = server;
        this.store = server.store;
    }

    static Resp ok(Object data) {
        return new Resp(0, "", J.el(data));
    }

    static Resp ok(String msg, Object data) {
        return new Resp(0, msg, J.el(data));
    }

    static Resp fail(int code, String msg) {
        return new Resp(code, msg, null);
    }

    static String envelope(Resp r) {
        JsonObject o = J.obj("code", r.code, "msg", r.msg == null ? "" : r.msg, "data", r.data);
        return J.GSON.toJson(o);
    }

    /** Registers /api/NAME; a member-only endpoint answers -99 without a valid token. */
    private void api(String name, boolean member, Handler h) {
        at("/api/" + name, member, h);
    }

    void at(String path, boolean member, Handler h) {
        server.route(path, req -> {
            if (!Signing.legacyOk(req)) return envelope(fail(1001, "签名错误"));
            Store.Member m = store.memberByToken(req.header("token"));
            if (member && m == null) return envelope(fail(NEED_LOGIN, "请先登录"));
            try {
                return envelope(h.handle(req, new Views(store, req.base), m));
            } catch (IllegalArgumentException e) {
                return envelope(fail(2, e.getMessage()));
            }
        });
    }

    void register() {
        // launch and home
        api("DAWN_COVER", false, this::setup);
        api("NEW_AD_POP", false, (r, v, m) -> ok(J.obj(
                "popupAd", popupAd(v), "popupRedPackage", J.bool(store.site, "popupRedPackage"))));
        api("HOME_DATA", false, this::homeData);
        api("HOME_POP", false, (r, v, m) -> ok(homePop(v)));
        // the web page behind the home page (HomeFragment.loadFloorUrl reads data.url)
        api("GO_TO_MYM_H5", false, (r, v, m) -> ok(J.obj("url", r.base + "h5/mym"
                + (m == null ? "" : "?memberid=" + m.id()))));
        api("LIMIT", false, (r, v, m) -> ok(limit(v)));
        api("ENJOY", false, (r, v, m) -> ok(enjoy(v, m)));
        api("GET_MESSAGES_COUNT", false, (r, v, m) -> ok(J.obj("count", unread(m), "messageCount", unread(m))));
        api("HOME_CATE_PRDOS", false, this::homeCateProducts);
        api("HOME_CATE_ZAN", true, (r, v, m) -> {
            if (recipe(r.getInt("recipeId", 0)) == null) return fail(1, "菜谱不存在");
            java.util.Set<Integer> likes = recipeLikes.computeIfAbsent(r.getInt("recipeId", 0), k -> new java.util.HashSet<>());
            if (r.getInt("status", 0) == 1) likes.add(m.id());
            else likes.remove(m.id());
            return ok(J.obj("likeCount", likes.size()));
        });
        api("GET_SERVER_TIME", false, (r, v, m) -> ok(Store.now().replace('-', '/'))); // ComfirmOrder reads it with new Date(String)
        // MyService's red-packet window: today between the site's redBagHours
        api("RED_BAG_SECTION", false, (r, v, m) -> {
            JsonArray hours = J.array(store.site, "redBagHours");
            String today = Store.now().substring(0, 11);
            return ok(hours.size() < 2 ? J.obj("datestart", "", "dateend", "")
                    : J.obj("datestart", today + hours.get(0).getAsString(), "dateend", today + hours.get(1).getAsString()));
        });
        // location
        api("IS_PEISONG_AREA", false, (r, v, m) -> {
            int site = store.siteAt(r.getDouble("lng", 0), r.getDouble("lat", 0));
            return site > 0 ? ok("在配送范围内", String.valueOf(site)) : fail(1, "当前位置不在配送范围内");
        });
        // HomeFragment.reportPosition: the member's current position (kept on the member; the app only logs the answer)
        api("SETCURRENTPOS", true, (r, v, m) -> {
            int site = store.siteAt(r.getDouble("lon", 0), r.getDouble("lat", 0));
            m.data.add("currentPosition", J.obj("lon", r.get("lon"), "lat", r.get("lat"),
                    "addressName", r.get("addressName"), "mapLocationType", r.getInt("mapLocationType", 0)));
            return ok(J.obj("deliverSiteId", String.valueOf(site)));
        });
        api("NEW_IS_PEISONG_AREA", false, (r, v, m) -> {
            int site = store.siteAt(r.getDouble("lng", 0), r.getDouble("lat", 0));
            return ok(J.obj("ispolygon", site > 0 ? 1 : 0, "deliverSiteId", String.valueOf(site)));
        });
        // login
        api("LOGIN", false, this::passwordLogin);
        api("MESSAGE_LOGIN", false, this::smsLogin);
        api("ONE_KEY_LOGIN", false, this::oneKeyLogin);
        api("FIND_CODE", false, (r, v, m) -> sendCode(r.any("mobilephone", "mobilePhone")));
        // FindPsw: the code FIND_CODE sent, then the new password (MD5) that the next login checks
        api("CHANGE_PASSWORD", false, (r, v, ignored) -> {
            Store.Member m = store.memberByPhone(r.get("mobilephone"));
            if (m == null) return fail(1, "该手机号未注册");
            if (!store.checkSmsCode(r.get("mobilephone"), r.get("code"), true)) return fail(1, "验证码错误或已过期");
            m.data.addProperty("passwordMd5", r.get("password"));
            m.data.addProperty("password", "");
            return ok("密码修改成功", "");
        });
        api("REG_CODE", false, (r, v, m) -> sendCode(r.any("mobilephone", "mobilePhone")));
        api("CHECK_VAIL_CODE", false, (r, v, m) -> store.checkSmsCode(r.any("mobilephone", "mobilePhone"),
                r.get("code"), false) ? ok("") : fail(1, "验证码错误"));
        api("REGISTER2", false, this::registerMember);
        // changing the bound phone: a code to the member's phone, then one to the new phone, which becomes the member's
        api("GET_OLD_PHONE_CODE", true, (r, v, m) -> sendCode(m.phone()));
        api("CHECK_OLD_PHONE_CODE", true, (r, v, m) -> {
            if (!store.checkSmsCode(m.phone(), r.get("code"), true)) return fail(1, "验证码错误或已过期");
            m.data.addProperty("oldPhoneChecked", true);
            return ok("");
        });
        api("GET_NEW_PHONE_CODE", true, (r, v, m) -> store.memberByPhone(r.get("mobilePhone")) != null
                ? fail(1, "该手机号已注册") : sendCode(r.get("mobilePhone")));
        api("CHECK_NEW_PHONE_CODE", true, (r, v, m) -> {
            if (!J.bool(m.data, "oldPhoneChecked")) return fail(1, "请先验证原手机号");
            if (!store.checkSmsCode(r.get("mobilePhone"), r.get("code"), true)) return fail(1, "验证码错误或已过期");
            m.data.addProperty("mobilephone", r.get("mobilePhone"));
            m.data.remove("oldPhoneChecked");
            return ok("手机号修改成功", "");
        });
        // account cancellation (AccountSaveActivity): refused while an order is open; the code to the member's phone
        // removes the member, whose sessions and logins then fail
        api("CHECK_CAN_CANCEL", true, (r, v, m) -> {
            for (JsonObject o : m.orders) {
                if (J.integer(o, "status", 0) < 3) return fail(1, "您还有未完成的订单，暂时不能注销");
            }
            return ok("");
        });
        api("CANCELLATION", true, (r, v, m) -> {
            if (!store.checkSmsCode(m.phone(), r.get("code"), true)) return fail(1, "验证码错误或已过期");
            m.data.addProperty("cancelled", true); // one-key login with its number then asks before registering anew (-9)
            return ok("账号已注销", "");
        });
        // category
        api("NEW_FIRST_CATE", false, (r, v, m) -> ok(firstCategories(v)));
        api("NEW_SECOND_CATE", false, (r, v, m) -> ok(secondCategories(v, r.getInt("frontendid", 0))));
        api("NEW_THIRD_CATE_PRODUCT", false, this::cateProducts);
        // CategoryDetails (and CategoryFragment): the first level, a first category's children, a second one's products
        api("CATEGORY_LIST", false, (r, v, m) -> ok(cateList(v, J.array(store.seed, "categories"))));
        api("SECOND_CATE", false, (r, v, m) -> ok(cateList(v, J.array(store.categories.get(r.getInt("cateid", 0)), "children"))));
        api("SECOND_CATE_PROD", false, this::secondCateProducts);
        api("CATEGORY_AD", false, (r, v, m) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : J.array(J.object(store.seed, "categoryAds"), r.get("placeHolderKey"))) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.addProperty("imageUrl", v.img(J.str(a, "imageUrl", "")));
                a.addProperty("content", v.link(J.str(a, "content", "")));
                out.add(a);
            }
            return ok(out);
        });
        // search
        api("SEARCH_GUESS_LIKE", false, (r, v, m) -> ok(searchPage(v, r.get("keyword"), null, 0, null,
                r.getInt("start", 0), r.getInt("limit", 10), 0)));
        api("GET_SCREEN_CONDITION", false, (r, v, m) -> ok(screen()));
        // a scanned bar code (SearchActivity, ScanImp) names the product it is printed on
        api("BAR_CODE_SCAN", false, (r, v, m) -> {
            JsonElement id = J.object(store.seed, "barcodes").get(r.get("sn"));
            return id == null ? fail(1, "未找到该商品") : ok(J.obj("ProductId", id.getAsString()));
        });
        // a scanned code that is one of the site's activity pages (a banner's) opens it (type 1); others are not activities
        api("QCODE_REQUEST", false, (r, v, m) -> {
            for (JsonElement e : J.array(store.seed, "banners")) {
                String link = v.link(J.str(e.getAsJsonObject(), "linkUrl", ""));
                if (link.startsWith(r.base) && link.equals(r.get("scanResult"))) return ok(J.obj("type", 1, "newScanResult", link));
            }
            return fail(1, "不是活动码");
        });
        // product
        api("PROD_DETAILS_V2", false, this::productDetail);
        api("IS_FOLLOW", false, (r, v, m) -> ok(J.obj("status",
                m != null && m.follows.containsKey(r.getInt("shopId", -1)))));
        api("PROD_ADD_FOLLOW", true, (r, v, m) -> {
            int id = r.getInt("shopId", -1);
            if (store.product(id) == null) return fail(1, "商品不存在");
            boolean now = m.follows.remove(id) == null;
            if (now) m.follows.put(id, r.getDouble("price", store.unitPrice(store.product(id))));
            return ok(now ? "关注成功" : "已取消关注", J.obj("status", now));
        });
        api("ADD_PROD_FOLLOW", true, (r, v, m) -> {
            int id = r.getInt("shopId", -1);
            if (store.product(id) == null) return fail(1, "商品不存在");
            m.follows.put(id, r.getDouble("price", store.unitPrice(store.product(id))));
            m.cart.removeIf(l -> l.scid == r.getInt("scid", -1));
            return ok("已加入关注", "");
        });
        api("GET_FOLLOW_PROD", true, this::followList);
        api("GET_FOLLOW_CATE", true, (r, v, m) -> {
            java.util.Map<Integer, Integer> counts = new java.util.LinkedHashMap<>();
            counts.put(-1, 0);
            for (JsonObject p : followed(m, -1, r.getInt("cateQuantity", -1))) {
                counts.merge(-1, 1, Integer::sum);
                counts.merge(store.rootCategory(J.integer(p, "cateId", 0)), 1, Integer::sum);
            }
            JsonArray out = new JsonArray();
            for (java.util.Map.Entry<Integer, Integer> e : counts.entrySet()) {
                out.add(J.obj("productCateId", e.getKey(), "cateName", e.getKey() == -1 ? "全部" : categoryName(e.getKey()),
                        "shopSum", e.getValue(), "selected", false));
            }
            return ok(out);
        });
        api("GET_FOLLOW_STOCK", true, (r, v, m) -> {
            int all = followed(m, r.getInt("cateId", -1), -1).size(), inStock = followed(m, r.getInt("cateId", -1), 1).size();
            return ok(J.arr(J.obj("name", "全部", "num", all, "cateQuantity", -1, "selected", false),
                    J.obj("name", "有货", "num", inStock, "cateQuantity", 1, "selected", false),
                    J.obj("name", "缺货", "num", all - inStock, "cateQuantity", 0, "selected", false)));
        });
        api("SUBMIT_PRICE", true, (r, v, m) -> {
            int id = r.getInt("shopId", -1);
            JsonObject p = store.product(id);
            if (p == null) return fail(1, "商品不存在");
            double expect = r.getDouble("expectPrice", -1);
            if (expect <= 0 || expect >= store.unitPrice(p)) return fail(1, "期望价格需低于当前价格");
            m.follows.putIfAbsent(id, store.unitPrice(p));
            m.expectPrices.put(id, J.money2(expect));
            return ok("设置完成", "");
        });
        api("CANCEL_FOLLOW", true, (r, v, m) -> {
            for (int id : Store.intList(r.get("shopIds"))) m.follows.remove(id);
            m.tops.removeAll(Store.intList(r.get("shopIds")));
            return ok("已取消关注", "");
        });
        api("FOLLOW_TO_TOP", true, (r, v, m) -> {
            int id = r.getInt("shopId", -1);
            Double price = m.follows.remove(id);
            if (price == null) return fail(1, "未关注该商品");
            m.tops.remove(Integer.valueOf(id));
            if (r.getBool("isTop")) {
                m.tops.add(id);
                java.util.LinkedHashMap<Integer, Double> reordered = new java.util.LinkedHashMap<>();
                reordered.put(id, price);
                reordered.putAll(m.follows);
                m.follows.clear();
                m.follows.putAll(reordered);
            } else {
                m.follows.put(id, price);
            }
            return ok(m.tops.contains(id) ? "置顶成功" : "已取消置顶", "");
        });
        api("GET_SIMILAR_PROD", false, (r, v, m) -> {
            JsonObject p = store.product(r.getInt("shopId", -1));
            List<JsonObject> list = new ArrayList<>();
            if (p != null) {
                int root = store.rootCategory(J.integer(p, "cateId", 0));
                for (JsonObject q : store.products.values()) {
                    if (q != p && store.rootCategory(J.integer(q, "cateId", 0)) == root) list.add(q);
                }
            }
            return ok(similarPage(v, m, list, r));
        });
        api("IS_PROD_REMIND", false, (r, v, m) -> ok(m != null && m.reminds.contains(r.getInt("productId", -1)) ? 1 : 0));
        api("SET_PROD_REMIND", true, (r, v, m) -> {
            int id = r.getInt("productId", -1);
            if (store.product(id) == null) return fail(1, "商品不存在");
            m.reminds.remove(Integer.valueOf(id));
            if (r.getInt("isRemind", 0) == 1) m.reminds.add(id);
            return ok(m.reminds.contains(id) ? "到货后将提醒您" : "已取消提醒", m.reminds.contains(id) ? 1 : 0);
        });
        api("GET_PRODUCT_RECOMMENDS_V2", false, (r, v, m) -> {
            JsonObject p = store.product(r.getInt("shopId", -1));
            int root = p == null ? store.rootCategory(r.getInt("cateId", 0)) : store.rootCategory(J.integer(p, "cateId", 0));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject q : store.products.values()) {
                if (q != p && (root == 0 || store.rootCategory(J.integer(q, "cateId", 0)) == root)) list.add(q);
            }
            int limit = r.getInt("limit", 10);
            return ok(page(v, list, offset(r.getInt("start", 0), limit), limit));
        });
        api("PROD_EVALUTE_LIST", false, (r, v, m) -> {
            List<JsonObject> list = store.reviewsOf(r.getInt("shopId", -1));
            int limit = Math.max(1, r.getInt("limit", 10));
            int from = offset(r.getInt("start", 0), limit);
            JsonArray items = new JsonArray();
            for (int i = from; i < list.size() && items.size() < limit; i++) items.add(review(v, list.get(i)));
            return ok(J.obj("start", from, "limit", limit, "total", list.size(), "pages", (list.size() + limit - 1) / limit, "items", items));
        });
        // the product's red packet: the first open credits its amount to the member, later ones answer the same packet to share
        api("PROD_GET_RED_BAG", true, (r, v, m) -> {
            JsonObject red = redPackage(r.getInt("shopid", -1));
            if (red == null) return fail(1, "该商品暂无红包活动");
            int id = J.integer(red, "productId", 0);
            if (!m.data.has("redPackageIds")) m.data.add("redPackageIds", new JsonArray());
            if (!m.data.getAsJsonArray("redPackageIds").contains(red.get("productId"))) {
                m.data.getAsJsonArray("redPackageIds").add(id);
                m.data.addProperty("redPackageAmount", J.num(m.data, "redPackageAmount", 0) + J.num(red, "amount", 0));
            }
            String name = J.str(store.product(id), "name", "");
            return ok(J.obj("amout", J.num(red, "amount", 0), "title", J.str(red, "title", ""), "desc", J.str(red, "desc", ""),
                    "posterShareUrl", v.img("img/redbag/poster_" + id + ".png"), "imgUrl", v.cover(id),
                    "h5ShareUrl", r.base + "h5/share?id=" + id + "&memberid=" + m.id(), "smallShareUrl", r.base + "h5/share?id=" + id,
                    "shareCode", "【" + name + "】复制口令 ¥" + m.id() + "P" + id + "¥", "redPackagesUrl", r.base + "h5/redpackages?memberid=" + m.id(),
                    "scrollUserlist", J.arr(J.str(m.data, "nickname", "") + " 领到 ¥" + J.money2(J.num(red, "amount", 0))),
                    "avatarUrl", v.img(J.str(m.data, "avatarUrl", ""))));
        });
        api("SEARCH_TO_DETAILS", false, (r, v, m) -> ok(""));
        api("RANK_DATA", false, (r, v, m) -> {
            List<JsonObject> list = new ArrayList<>(store.products.values());
            sort(list, 1);
            JsonArray out = new JsonArray();
            for (int i = 0; i < list.size() && i < 10; i++) {
                JsonObject it = v.item(list.get(i));
                it.addProperty("priceStr", "¥" + J.money2(store.unitPrice(list.get(i))) + "/" + J.str(list.get(i), "unit", ""));
                it.addProperty("orderCount", "已售 " + J.integer(list.get(i), "sold", 0) + " " + J.str(list.get(i), "unit", ""));
                out.add(it);
            }
            return ok(out);
        });
        api("SET_NO_NOTICE", true, (r, v, m) -> {
            m.data.addProperty("noGiftNotice", true);
            return ok("");
        });
        api("INVITE_SHARE", false, (r, v, m) -> ok(r.base + "h5/share?id=" + r.get("id")
                + (m == null ? "" : "&memberid=" + m.id())));
        // share posters (CreateBannerActivity): the store's posters, one list per theme; a share is counted on its poster
        api("GET_SHARE_BANNER", false, (r, v, m) -> {
            java.util.Map<String, JsonArray> themes = new java.util.LinkedHashMap<>();
            for (JsonElement e : J.array(store.seed, "posters")) {
                JsonObject p = e.getAsJsonObject();
                themes.computeIfAbsent(J.str(p, "theme", ""), t -> new JsonArray()).add(J.obj("Id", J.integer(p, "id", 0),
                        "Theme", J.str(p, "theme", ""), "Words", J.str(p, "words", ""), "Url", v.img(J.str(p, "url", "")),
                        "IsDefault", J.bool(p, "isDefault")));
            }
            JsonArray out = new JsonArray();
            themes.values().forEach(out::add);
            return ok(out);
        });
        api("RECORD_SHARE_TIMES", true, (r, v, m) -> {
            for (JsonElement e : J.array(store.seed, "posters")) {
                JsonObject p = e.getAsJsonObject();
                if (J.integer(p, "id", 0) != r.getInt("posterId", -1)) continue;
                p.addProperty("shared", J.integer(p, "shared", 0) + 1);
                return ok(J.integer(p, "shared", 0));
            }
            return fail(1, "海报不存在");
        });
        api("RECOMMEND_PROD", false, this::recommendForProduct);
        api("RECIPES_LIST", false, (r, v, m) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : J.array(store.seed, "recipes")) {
                JsonObject c = e.getAsJsonObject();
                if (!J.array(c, "productIds").contains(new com.google.gson.JsonPrimitive(r.getInt("productid", -1)))) continue;
                out.add(J.obj("recipeId", J.integer(c, "id", 0), "Title", J.str(c, "title", ""),
                        "CoverImgUrl", v.img(J.str(c, "coverUrl", "")), "CookingTime", J.str(c, "cookingTime", ""),
                        "LookNum", J.integer(c, "lookNum", 0), "RecommendationNum", J.integer(c, "recommendation", 0),
                        "Description", J.str(c, "description", ""), "url", r.base + "h5/recipe/" + J.integer(c, "id", 0)));
            }
            return ok(out);
        });
        api("PROD_DETAILS_GET_COUPON_LIST", false, this::productCoupons);
        api("PROD_DETAILS_GET_COUPON", true, (r, v, m) -> {
            JsonObject c = store.coupon(r.getInt("discountid", -1));
            if (c == null) return fail(1, "优惠券不存在");
            if (!m.data.has("couponIds")) m.data.add("couponIds", new JsonArray());
            if (m.data.getAsJsonArray("couponIds").contains(c.get("id"))) return fail(1, "您已领取过该优惠券");
            m.data.getAsJsonArray("couponIds").add(J.integer(c, "id", 0));
            return ok("领取成功", "");
        });
        // cart
        api("GET_CART_COUNT", false, (r, v, m) -> new Resp(-1, "",
                J.obj("count", m == null ? 0 : store.cartCount(m), "expressShoppingCartUrl", "")));
        api("GET_SHOPPING_CART", true, (r, v, m) -> {
            // ComfirmOrder's NoProdDialog sets the sold-out lines aside (removeIds) for the order it submits next
            if (!r.get("removeIds").isEmpty()) m.data.add("setAside", J.arr(Store.intList(r.get("removeIds"))));
            return ok(v.cart(m, Store.intList(r.get("removeIds"))));
        });
        api("ADD_SHOPPING_CART", true, this::addToCart);
        api("UPDATE_SHOPPINGCART", true, this::updateCart);
        api("REMOVE_CART", true, (r, v, m) -> {
            List<Integer> ids = Store.intList(r.any("shoppingcartids", "id"));
            m.cart.removeIf(l -> ids.contains(l.scid));
            return ok(J.obj("count", store.cartCount(m)));
        });
        api("CART_PROD_SINGLE_ISSELECTED", true, (r, v, m) -> {
            Store.CartLine l = store.cartLine(m, r.getInt("id", -1));
            if (l == null) return fail(1, "购物车中没有这件商品");
            l.selected = r.getBool("selected");
            return ok("");
        });
        api("CART_PROD_ALL_ISSELECTED", true, (r, v, m) -> {
            for (Store.CartLine l : m.cart) l.selected = r.getBool("selected");
            return ok("");
        });
        api("CLEAR_INVALID_PRODUCT", true, (r, v, m) -> {
            m.cart.removeIf(l -> store.product(l.productId) == null
                    || store.stock(store.product(l.productId)) < l.quantity);
            return ok("");
        });
        // A cart line takes one of its product's discounts; the cart then counts it under that one.
        api("CHANGE_ACTIVE_CART", true, (r, v, m) -> {
            Store.CartLine l = store.cartLine(m, r.getInt("scid", -1));
            if (l == null) return fail(1, "购物车中没有这件商品");
            int id = r.getInt("discountId", -1);
            if (store.discountsOf(l.productId).stream().noneMatch(d -> J.integer(d, "id", 0) == id)) return fail(1, "该商品不参加这个活动");
            l.discountId = id;
            return ok("已切换为" + J.str(store.discount(id), "name", ""), "");
        });
        // Trade-in (swapDiscounts, ChangePurchase): its swaps at their swap price, one line each, up to limitedNumber
        // once the section's goods reach requireAmount (the cart's section says accord)
        api("CHANGE_PUCHASE", true, (r, v, m) -> {
            JsonObject d = store.swapDiscount(r.getInt("id", -1));
            if (d == null) return fail(1, "该活动不存在");
            long taken = m.cart.stream().filter(l -> l.swapOf == J.integer(d, "id", 0)).count();
            JsonArray out = new JsonArray();
            for (JsonElement e : J.array(d, "swaps")) {
                JsonObject p = store.product(J.integer(e.getAsJsonObject(), "productId", 0));
                if (p == null) continue;
                Store.CartLine line = null;
                for (Store.CartLine l : m.cart) if (l.swapOf == J.integer(d, "id", 0) && l.productId == J.integer(p, "id", 0)) line = l;
                out.add(J.obj("productId", J.integer(p, "id", 0), "shopId", J.integer(p, "id", 0), "scid", line == null ? 0 : line.scid,
                        "shopName", J.str(p, "name", ""), "discountTypeName", J.str(d, "typeName", ""), "coverUrl", v.cover(J.integer(p, "id", 0)),
                        "specification", J.str(p, "specification", ""), "unit", J.str(p, "unit", ""), "price", J.num(e.getAsJsonObject(), "price", 0),
                        "oriPrice", J.money2(store.unitPrice(p)), "selected", line != null,
                        "disabled", line == null && (taken >= J.integer(d, "limitedNumber", 1) || store.stock(p) <= 0),
                        "daySoldOutTitle", store.stock(p) <= 0 ? "已售罄" : "", "ps", new JsonArray(), "maxWeight", J.num(p, "maxWeight", 0),
                        "machiningTags", "", "isStepByMaxWeight", J.integer(p, "isStepByMaxWeight", 0), "defaultMachiningTag", ""));
            }
            return ok(out);
        });
        api("ADD_CHANGE_PUCHASE", true, (r, v, m) -> {
            JsonObject d = store.swapDiscount(r.getInt("id", -1));
            JsonObject p = store.product(r.getInt("productId", -1));
            if (d == null || p == null || store.swapDiscountOf(J.integer(p, "id", 0), true) != d) return fail(1, "该商品不参加换购");
            double base = 0;
            for (Store.CartLine l : m.cart) if (l.selected && l.swapOf == 0 && store.swapDiscountOf(l.productId, false) == d) base += store.unitPrice(store.product(l.productId)) * l.quantity;
            if (base < J.num(d, "requireAmount", 0)) return fail(1, "未满足换购条件");
            if (m.cart.stream().filter(l -> l.swapOf == J.integer(d, "id", 0)).count() >= J.integer(d, "limitedNumber", 1)) return fail(1, "换购商品已达上限");
            if (store.stock(p) <= 0) return fail(1, "库存不足");
            Store.CartLine line = new Store.CartLine();
            line.scid = store.nextScid++;
            line.productId = J.integer(p, "id", 0);
            line.quantity = 1;
            line.swapOf = J.integer(d, "id", 0);
            line.machiningTags = r.get("machiningTag");
            m.cart.add(line);
            return ok("换购成功", "");
        });
        api("CANCEL_CHANGE_PUCHASE", true, (r, v, m) -> {
            Store.CartLine l = store.cartLine(m, r.getInt("scid", -1));
            if (l == null || l.swapOf == 0) return fail(1, "购物车中没有这件换购商品");
            m.cart.remove(l);
            return ok("已取消换购", "");
        });
        api("SET_ALL_DISCOUNT", true, (r, v, m) -> {
            for (JsonElement d : v.sectionChoices(null)) {
                if (J.integer(d.getAsJsonObject(), "id", 0) != r.getInt("id", -1)) continue;
                m.data.addProperty("allDiscountId", r.getInt("id", -1));
                return ok("已切换为" + J.str(d.getAsJsonObject(), "name", ""), "");
            }
            return fail(1, "该活动不存在");
        });
        // The full-cart sheet: the lines by out of stock, added within 7 days and earlier.
        api("GET_CART_FULL", true, (r, v, m) -> {
            JsonArray off = new JsonArray(), in7 = new JsonArray(), out7 = new JsonArray();
            long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
            for (Store.CartLine l : m.cart) {
                JsonObject p = store.product(l.productId);
                boolean offline = p == null || store.stock(p) < l.quantity;
                (offline ? off : l.added >= weekAgo ? in7 : out7).add(J.obj("shopId", l.productId, "scid", l.scid,
                        "coverUrl", v.cover(l.productId), "isoffline", offline ? 1 : 0, "servenDayOut", l.added >= weekAgo ? 0 : 1));
            }
            return ok(J.obj("count", m.cart.size(), "maxcount", J.integer(store.site, "cartMaxKinds", 60),
                    "offData", off, "onSenvenData", in7, "outSenvenData", out7));
        });
        // Moves the chosen lines from the cart to the followed products.
        api("ADD_FOLLOW", true, (r, v, m) -> {
            List<Integer> scids = Store.intList(r.get("scids"));
            for (Store.CartLine l : m.cart) {
                JsonObject p = store.product(l.productId);
                if (scids.contains(l.scid) && p != null) m.follows.put(l.productId, store.unitPrice(p));
            }
            m.cart.removeIf(l -> scids.contains(l.scid));
            return ok("");
        });
        api("GET_OFTEN_LIST", true, this::oftenList);
        api("GET_RECOMMEND_V2", false, (r, v, m) -> ok(recommendPage(v, m, r)));
        // me
        api("ME_SERVICE", false, (r, v, m) -> ok(meService(v)));
        // the help centre: the Me tab's menu items, as one group
        api("MORE_SERVICE_HELP", false, (r, v, m) -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : J.array(meService(v), "items")) {
                JsonObject i = e.getAsJsonObject();
                items.add(J.obj("name", J.str(i, "name", ""), "iconUrl", J.str(i, "iconUrl", ""), "smallTitle", J.str(i, "smallTitle", ""),
                        "smallTitleColor", J.str(i, "smallTitle", "").isEmpty() ? "" : "#ff6600", "content", J.str(i, "Content", "")));
            }
            return ok(J.arr(J.obj("groupName", "更多服务", "items", items)));
        });
        api("KEFU", false, (r, v, m) -> ok(J.obj("phone", true, "online", J.bool(store.site, "kefuOnline"),
                "phoneNumber", J.str(store.site, "kefuPhone", ""))));
        // the online service page for the member's city (Common.getCustomerService opens data.url)
        api("GET_CONNECT_URL", false, (r, v, m) -> ok(J.obj("url", r.base + "h5/kefu?address="
                + java.net.URLEncoder.encode(r.get("address"), "UTF-8") + (m == null ? "" : "&memberid=" + m.id()))));
        api("INVITE_INIT", true, this::inviteInit);
        // VIP (seed site.vip): its benefits and products at the VIP price; buying is an unpaid order of vipDays, VIP once paid
        api("VIP", false, (r, v, m) -> {
            JsonObject vip = J.object(store.site, "vip");
            JsonArray products = new JsonArray();
            for (JsonElement id : J.array(vip, "productIds")) {
                JsonObject p = store.product(id.getAsInt());
                JsonObject o = v.item(p);
                o.addProperty("vipPrice", J.money(store.unitPrice(p) * J.num(vip, "discount", 10) / 10));
                o.addProperty("vipWords", "会员" + J.str(vip, "discount", "") + "折");
                products.add(o);
            }
            JsonArray privilege = J.array(vip, "privilege").deepCopy();
            for (JsonElement g : privilege) for (JsonElement i : J.array(g.getAsJsonObject(), "items")) {
                i.getAsJsonObject().addProperty("iconUrl", v.img(J.str(i.getAsJsonObject(), "iconUrl", "")));
                i.getAsJsonObject().addProperty("linkUrl", v.link(J.str(i.getAsJsonObject(), "linkUrl", "")));
            }
            return ok(J.obj("isVIP", store.isVip(m), "words", J.str(vip, "words", ""), "treatyUrl", v.link(J.str(vip, "treatyUrl", "")),
                    "vipDetailUrl", v.link(J.str(vip, "detailUrl", "")), "amount", J.str(vip, "amount", ""), "vipConfigId", J.integer(vip, "configId", 0),
                    "exclusive", new JsonArray(), "privilege", privilege, "products", products));
        });
        api("VIP_PAY", true, (r, v, m) -> {
            JsonObject vip = J.object(store.site, "vip");
            if (r.getInt("vipConfigId", -1) != J.integer(vip, "configId", 0)) return fail(1, "会员配置不存在");
            String until = java.time.LocalDate.now().plusDays(J.integer(vip, "days", 0)).toString();
            return ok(J.arr(J.obj("vipDay", J.integer(vip, "days", 0) + "天", "rechargeId", J.integer(vip, "rechargeId", 0), "validDate", until,
                    "amount", J.num(vip, "amount", 0), "vipDiscount", J.str(vip, "discount", ""), "productId", 0)));
        });
        api("VIP_ORDER", true, (r, v, m) -> {
            JsonObject vip = J.object(store.site, "vip");
            if (r.getInt("vipConfigId", -1) != J.integer(vip, "configId", 0) || r.getInt("rechargeId", -1) != J.integer(vip, "rechargeId", 0)) return fail(1, "会员配置不存在");
            double amount = J.num(vip, "amount", 0);
            int id = store.newOrderId();
            m.orders.add(0, J.obj("id", id, "orderNo", "V" + System.currentTimeMillis() + id, "tradeNo", "", "status", 0,
                    "datecreated", Store.now(), "items", new JsonArray(), "goodsAmount", amount, "originalAmount", amount,
                    "discountAmount", 0, "couponAmount", 0, "freight", 0, "balance", 0, "giftcardbalance", 0, "amount", amount,
                    "delivery", "", "content", "VIP会员 " + J.integer(vip, "days", 0) + "天", "address", J.obj("name", "", "cnee", "", "cnee_mobilephone", "", "address", ""),
                    "selfflg", 0, "isVmc", false, "couponIds", new JsonArray(), "pickUpCode", "", "vipDays", J.integer(vip, "days", 0)));
            return ok("下单成功", J.obj("orderid", id));
        });
        api("GET_ORDER_COUNTS", true, (r, v, m) -> ok(orderCounts(m)));
        api("IS_EVALUATE", true, (r, v, m) -> ok(countStatus(m, 3)));
        // settings: type 1 turns the member's notices over, type 0 reads them (on unless turned off)
        api("NOTICE_STATUS", true, (r, v, m) -> {
            boolean on = !J.bool(m.data, "noticeOff");
            if (r.getInt("type", 0) == 1) m.data.addProperty("noticeOff", on);
            return ok(r.getInt("type", 0) == 1 ? (on ? "已关闭通知" : "已开启通知") : "", J.obj("status", r.getInt("type", 0) == 1 ? !on : on));
        });
        // the home page's share-red-packet pop-up: sent popup_toggle_redpackage sets the member's switch, none reads it
        api("SHARE_REDBAG_DIALOG_OPEN", true, (r, v, m) -> {
            if (!r.get("popup_toggle_redpackage").isEmpty()) m.data.addProperty("popupRedPackage", r.getBool("popup_toggle_redpackage"));
            return ok(J.obj("popup_toggle_redpackage", m.data.has("popupRedPackage")
                    ? J.bool(m.data, "popupRedPackage") : J.bool(store.site, "popupRedPackage")));
        });
        // staff market survey: sites, the marts surveyed, a site's filters, its products with each mart's price
        api("MARKET_GET_SITE", true, (r, v, m) -> {
            JsonArray sites = new JsonArray();
            for (JsonElement e : J.array(store.seed, "deliverSites")) sites.add(J.obj("Id", J.integer(e.getAsJsonObject(), "id", 0), "Name", J.str(e.getAsJsonObject(), "name", "")));
            return ok(sites);
        });
        api("MARKET_GET_STORE", true, (r, v, m) -> ok(J.array(J.object(store.seed, "marketResearch"), "marts")));
        api("MARKET_GET_CONDITION", true, (r, v, m) -> {
            JsonArray cates = new JsonArray();
            for (JsonObject p : marketProducts(r.getInt("dsid", -1))) {
                JsonObject c = J.obj("Id", store.rootCategory(J.integer(p, "cateId", 0)),
                        "Name", J.str(store.categories.get(store.rootCategory(J.integer(p, "cateId", 0))), "name", ""));
                if (!cates.contains(c)) cates.add(c);
            }
            JsonObject research = J.object(store.seed, "marketResearch");
            return ok(J.obj("productcatedata", cates, "selltypelist", sellTypes(), "adjustlist", J.array(research, "adjust")));
        });
        api("MARKET_GET_PRODUCTS", true, (r, v, m) -> {
            JsonArray items = new JsonArray();
            for (JsonObject p : marketProducts(r.getInt("dsid", -1))) {
                int gid = J.integer(p, "id", 0);
                Double price = marketPrices.get(r.getInt("SellMartId", -1) + ":" + gid);
                JsonObject type = null;
                for (JsonElement t : sellTypes()) {
                    if (J.array(t.getAsJsonObject(), "productIds").contains(new com.google.gson.JsonPrimitive(gid))) type = t.getAsJsonObject();
                }
                if (r.getInt("selltype", -1) != -1 && (type == null || J.integer(type, "Id", 0) != r.getInt("selltype", -1))
                        || r.getInt("shopCateId", -1) != -1 && r.getInt("shopCateId", -1) != store.rootCategory(J.integer(p, "cateId", 0))
                        || r.getInt("isAdjust", -1) != -1 && r.getInt("isAdjust", -1) != (price == null ? 0 : 1)) continue;
                items.add(J.obj("gid", gid, "item_no", String.valueOf(gid), "spname", J.str(p, "name", ""), "Unit", J.str(p, "unit", ""),
                        "selltype", type == null ? "" : J.str(type, "Name", ""), "MarkertPrice", price == null ? 0 : price));
            }
            return ok(items);
        });
        api("MARKET_UPDATE_PRODUCT_PRICE", true, (r, v, m) -> {
            boolean mart = false;
            for (JsonElement e : J.array(J.object(store.seed, "marketResearch"), "marts")) mart |= J.integer(e.getAsJsonObject(), "Id", 0) == r.getInt("SellMartId", -1);
            if (!mart) return fail(1, "请选择市场商铺");
            if (store.product(r.getInt("gid", 0)) == null) return fail(1, "商品不存在");
            double price = r.getDouble("MarketPrice", -1);
            if (price <= 0) return fail(1, "请填写正确的价格");
            marketPrices.put(r.getInt("SellMartId", -1) + ":" + r.getInt("gid", 0), J.money(price));
            return ok("提交成功", "");
        });
        // addresses
        api("GET_ADDRESS_LIST", true, (r, v, m) -> ok(addressList(v, m)));
        api("CONFIRM_ORDER_MY_ADDRESS", true, this::addressGroups);
        api("GET_DEFAULT_ADDRESS", true, this::defaultAddress);
        api("CREATE_ADDRESS", true, (r, v, m) -> saveAddress(r, m, true));
        api("UPDATE_GET_ADDRESS", true, (r, v, m) -> saveAddress(r, m, false));
        api("GET_ADDRESS_REMOVE", true, (r, v, m) -> {
            int id = r.getInt("id", -1);
            JsonObject a = store.address(m, id);
            if (a == null) return fail(1, "地址不存在");
            m.addresses().remove(a);
            if (J.bool(a, "isdefault") && m.addresses().size() > 0) {
                m.addresses().get(0).getAsJsonObject().addProperty("isdefault", true);
            }
            return ok("删除成功", "");
        });
        api("SET_DEFAULT_ADDRESS", true, (r, v, m) -> {
            JsonObject a = store.address(m, r.getInt("id", -1));
            if (a == null) return fail(1, "地址不存在");
            store.setDefaultAddress(m, J.integer(a, "id", 0));
            return ok(String.valueOf(store.addressSite(a)));
        });
        // order confirm and orders
        api("GET_PAY_ORDER_INFO", true, this::settlement);
        api("GET_TIME", true, (r, v, m) -> ok(plainTimes(r.getInt("selfflg", 0) == 1)));
        api("GET_PACKAGE_TIME", true, (r, v, m) -> { // one package a packageid among the selected cart lines, the plain goods (0) today and tomorrow
            java.util.TreeSet<Integer> ids = new java.util.TreeSet<>();
            for (Store.CartLine l : m.cart) if (l.selected && store.product(l.productId) != null) ids.add(Store.packageId(store.product(l.productId)));
            JsonArray out = new JsonArray();
            for (int id : ids) {
                JsonObject pk = (id == 0 ? plainTimes(r.getInt("selfflg", 0) == 1) : packageTimes(r.getInt("selfflg", 0) == 1)).get(0).getAsJsonObject();
                pk.addProperty("id", id);
                out.add(pk);
            }
            return ok(out);
        });
        api("GET_COUPON_V3", true, this::orderCoupons);
        api("GET_FREIGHT_COUPONS", true, this::freightCoupons);
        // The same 6-digit pay password the belsatec checkout sets, sent as its MD5.
        api("VER_SECOND_PAY_PSW", true, (r, v, m) -> m.data.has("payPassword")
                && J.str(m.data, "payPassword", "").equalsIgnoreCase(r.get("hashedPassword")) ? ok("") : fail(1, "支付密码错误"));
        // SetPayPswActivity2: the code sent to the member's phone (FIND_CODE), then the new password's MD5
        api("MSG_VALIDATE", true, (r, v, m) -> {
            if (!store.checkSmsCode(m.phone(), r.get("smscode"), true)) return fail(1, "验证码错误或已过期");
            m.data.addProperty("payPassword", r.get("hashedPassword").toLowerCase());
            return ok("支付密码设置成功", "");
        });
        api("CHANGE_SECOND_PAY_PSW", true, (r, v, m) -> {
            if (!J.str(m.data, "payPassword", "").equalsIgnoreCase(r.get("oldhashedPassword"))) return fail(1, "原支付密码错误");
            m.data.addProperty("payPassword", r.get("hashedPassword").toLowerCase());
            return ok("支付密码修改成功", "");
        });
        // password-free pay: the member's limit per payment (0 = off), one of the site's pswFreeAmounts
        api("PSW_FREE", true, (r, v, m) -> ok(J.num(m.data, "pswFreeAmount", 0)));
        api("GET_PSW_FREE_LIST", true, (r, v, m) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : J.array(store.site, "pswFreeAmounts")) {
                out.add(J.obj("value", e.getAsString(), "selected", e.getAsDouble() == J.num(m.data, "pswFreeAmount", 0)));
            }
            return ok(out);
        });
        api("SET_PSW_FREE", true, (r, v, m) -> {
            double amount = r.getDouble("amount", -1);
            if (!m.data.has("payPassword")) return fail(1, "请先设置支付密码");
            boolean offered = amount == 0;
            for (JsonElement e : J.array(store.site, "pswFreeAmounts")) offered |= e.getAsDouble() == amount;
            if (!offered) return fail(1, "免密额度不可用");
            m.data.addProperty("pswFreeAmount", amount);
            return ok("");
        });
        api("GET_ORDER_TIMER", false, (r, v, m) -> ok(J.obj("title", J.str(store.site, "orderTimerTitle", ""),
                "content", J.str(store.site, "orderTimerContent", ""))));
        api("GET_TIME_NOTICE", false, (r, v, m) -> ok(J.str(store.site, "timeNotice", "")));
        api("IS_ORDER", true, (r, v, m) -> ok(m.orders.isEmpty() ? 0 : 1)); // whether the member has ever ordered
        api("ORDERS", true, this::submitOrder);
        api("LOAD_ORDER", true, (r, v, m) -> ok(orderPage(v, m, r.getInt("status", -1), "",
                r.getInt("start", 0), r.getInt("limit", 8))));
        api("GET_ORDER_LIST_SEARCH", true, (r, v, m) -> ok(orderPage(v, m, r.getInt("status", -1),
                r.get("keyword"), r.getInt("start", 0), r.getInt("limit", 8))));
        // a scanned receipt or package code (the order number, trade number or pickup code): the order number to search for
        api("GET_ORDERID_BY_CODE", true, (r, v, m) -> {
            for (JsonObject o : m.orders) {
                for (String k : new String[]{"orderNo", "tradeNo", "pickUpCode"}) {
                    if (!r.get("orderid").isEmpty() && r.get("orderid").equals(J.str(o, k, ""))) return ok(J.str(o, "orderNo", ""));
                }
            }
            return fail(1, "未找到该订单");
        });
        api("GET_ORDER_DETAILS_V2", true, this::orderDetail);
        api("GET_ORDER_DETAILS", true, this::orderDetail);
        at("/order/delete", true, (r, v, m) -> {
            JsonObject o = store.order(m, r.getInt("orderid", -1));
            if (o == null) return fail(1, "订单不存在");
            int status = J.integer(o, "status", 0);
            if (status < 3) return fail(1, "当前订单状态不能删除");
            m.orders.remove(o);
            return ok("");
        });
        at("/order/BuyAgain", true, this::buyAgain);
        // refunds (RefundApplication, RefundDetails): an order line keeps its refunds; what is left of it limits the next
        api("ORDER_REFUND_REASON", false, (r, v, m) -> ok(J.array(store.seed, "refundReasons")));
        api("ORDER_DETAISL_REFUND_REASON", false, (r, v, m) -> ok(J.array(store.seed, "refundReasons")));
        api("GET_CAN_REFUND_NUM", true, (r, v, m) -> {
            JsonObject[] line = orderLine(m, r.getInt("orderdetailid", -1));
            return line == null ? fail(1, "订单商品不存在") : ok(String.valueOf(refundable(line[1])));
        });
        api("SUPPORT_REFUNDS", true, (r, v, m) -> {
            JsonObject[] line = orderLine(m, r.getInt("orderdetailid", -1));
            if (line == null) return fail(1, "订单商品不存在");
            return refund(r, line[0], java.util.Collections.singletonList(line[1]), r.getInt("quantity", 0));
        });
        api("ALL_REFUND_SUBMIT", true, (r, v, m) -> {
            JsonObject o = store.order(m, r.getInt("orderid", -1));
            if (o == null) return fail(1, "订单不存在");
            List<JsonObject> lines = new ArrayList<>();
            for (JsonElement e : J.array(o, "items")) if (refundable(e.getAsJsonObject()) > 0) lines.add(e.getAsJsonObject());
            return refund(r, o, lines, -1);
        });
        api("GET_REFUNDS", true, (r, v, m) -> {
            JsonObject[] line = orderLine(m, r.getInt("orderdetailid", -1));
            JsonArray refunds = line == null ? new JsonArray() : J.array(line[1], "refunds");
            if (refunds.size() == 0) return fail(1, "暂无退款记录");
            JsonArray out = new JsonArray();
            for (int i = refunds.size() - 1; i >= 0; i--) {
                JsonObject f = refunds.get(i).getAsJsonObject();
                out.add(J.obj("no", J.str(f, "no", ""), "status", J.integer(f, "status", 0), "amountString", J.money2(J.num(f, "amount", 0)),
                        "refundApplyStatus", refundable(line[1]) > 0 ? 1 : 0,
                        "payTypeName", J.num(line[0], "amount", 0) > 0 ? "在线支付" : "余额", "alreadyRefundBalanceString", "0.00",
                        "alreadyRefundGiftCardBalanceString", "0.00", "dateCreated", J.str(f, "dateCreated", ""),
                        "reason", J.str(f, "reason", ""), "remark", J.str(f, "remark", "")));
            }
            return ok(out);
        });
        // reviews (Evaluate): one review per product of a delivered order, which is then done (status 4)
        api("GET_EVALUATE", false, (r, v, m) -> ok(J.array(store.seed, "evaluateTags")));
        api("SUBMIT_EVALUATE", true, this::evaluate);
        api("APPLY_INVOICE", true, (r, v, m) -> {
            JsonObject o = store.order(m, r.getInt("id", -1));
            if (o == null) return fail(1, "订单不存在");
            JsonObject invoice = J.object(o, "invoice");
            int status = J.integer(o, "status", 0);
            if (J.integer(invoice, "status", 0) != 1 || (status != 3 && status != 4)) return fail(1, "当前订单不能申请开票");
            invoice.addProperty("status", 2);
            return ok("已申请开票", "");
        });
        // the made invoice mailed to the address given; the store records each mail
        api("SEND_EMAIL", true, (r, v, m) -> {
            JsonObject o = store.order(m, r.getInt("id", -1));
            if (o == null) return fail(1, "订单不存在");
            JsonObject invoice = J.object(o, "invoice");
            if (J.integer(invoice, "status", 0) != 3) return fail(1, "发票尚未开具");
            if (!invoice.has("mails")) invoice.add("mails", new JsonArray());
            invoice.getAsJsonArray("mails").add(r.get("mail"));
            return ok("发票已发送至 " + r.get("mail"), "");
        });
        // messages
        api("GET_MSG_LIST", true, this::messageTypes);
        api("MESSAGE_DETAILS", true, this::messages);
        api("READ_MESSAGE_DETAILS", true, (r, v, m) -> {
            int id = r.getInt("id", -1);
            for (JsonElement e : J.array(m.data, "messages")) {
                if (J.integer(e.getAsJsonObject(), "id", -2) == id) e.getAsJsonObject().addProperty("hasRead", true);
            }
            return ok("");
        });
        api("DELETE_MESSAGE_DETAILS", true, (r, v, m) -> {
            int type = r.getInt("typeId", -1);
            JsonArray keep = new JsonArray();
            for (JsonElement e : J.array(m.data, "messages")) {
                if (J.integer(e.getAsJsonObject(), "typeId", -2) != type) keep.add(e);
            }
            m.data.add("messages", keep);
            return ok("");
        });
        // feedback: the member's items (text, tag, photos), each a conversation the service answers on
        api("OPIINIAN_TAG", false, (r, v, m) -> ok(J.array(store.seed, "feedbackTags")));
        api("RECORD_COUNT", true, (r, v, m) -> ok(J.obj("dataCount", J.array(m.data, "feedbacks").size())));
        api("USER_OPINION", true, (r, v, m) -> {
            if (r.get("content").trim().isEmpty()) return fail(1, "反馈内容不能为空");
            JsonArray feedbacks = J.array(m.data, "feedbacks");
            int id = feedbacks.size() == 0 ? 1 : J.integer(feedbacks.get(feedbacks.size() - 1).getAsJsonObject(), "Id", 0) + 1;
            JsonArray replies = new JsonArray();
            String content = (r.get("labels").isEmpty() ? "" : "#" + r.get("labels") + "# ") + r.get("content");
            feedbacks.add(J.obj("Id", id, "content", content, "DateCreated", Store.now(), "replies", replies));
            m.data.add("feedbacks", feedbacks);
            addReplies(replies, m, 1, content, r);
            return ok("提交成功，感谢您的反馈", "");
        });
        api("GET_OPINION_LIST", true, (r, v, m) -> ok(feedbackPage(v, m, r.getInt("start", 0), r.getInt("limit", 10))));
        at("/FeedBack/DeleteMemberFeedBack", true, (r, v, m) -> {
            JsonArray keep = new JsonArray();
            for (JsonElement e : J.array(m.data, "feedbacks")) if (!J.str(e.getAsJsonObject(), "Id", "").equals(r.get("feedBackId"))) keep.add(e);
            m.data.add("feedbacks", keep);
            return ok("删除成功", feedbackPage(v, m, 0, 10));
        });
        api("GET_OPINION", true, (r, v, m) -> {
            JsonObject f = null;
            for (JsonElement e : J.array(m.data, "feedbacks")) if (J.str(e.getAsJsonObject(), "Id", "").equals(r.get("feedBackId"))) f = e.getAsJsonObject();
            if (f == null) return fail(1, "反馈不存在");
            // the newest replies are the first page; a later page holds earlier ones (the screen puts them above)
            JsonArray all = J.array(f, "replies"), items = new JsonArray();
            int start = r.getInt("start", 0), limit = r.getInt("limit", 10);
            for (int i = Math.max(0, all.size() - start - limit); i < all.size() - start; i++) {
                JsonObject x = all.get(i).getAsJsonObject();
                items.add(J.obj("FeedBackId", J.integer(f, "Id", 0), "DateCreated", J.str(x, "date", ""), "ReplyList", J.arr(J.obj("Type", J.integer(x, "Type", 1),
                        "ReplyContent", J.str(x, "ReplyContent", ""), "ReplyImage", v.img(J.str(x, "ReplyImage", "")),
                        "AvatarUrl", v.img(J.integer(x, "Type", 1) == 2 ? "img/me/help.png" : J.str(m.data, "avatarUrl", ""))))));
            }
            return ok(J.obj("start", start, "limit", limit, "total", all.size(), "items", items));
        });
        api("SUBMIT_OPINION", true, (r, v, m) -> {
            for (JsonElement e : J.array(m.data, "feedbacks")) {
                if (J.str(e.getAsJsonObject(), "Id", "").equals(r.get("feedBackId"))) {
                    if (r.get("replyContent").isEmpty() && r.files.isEmpty()) return fail(1, "回复内容不能为空");
                    addReplies(J.array(e.getAsJsonObject(), "replies"), m, 1, r.get("replyContent"), r);
                    return ok("");
                }
            }
            return fail(1, "反馈不存在");
        });
        // coupons, cards and profile
        api("GET_COUPONS", true, (r, v, m) -> {
            JsonArray notUsed = new JsonArray();
            JsonArray used = new JsonArray();
            JsonArray expired = new JsonArray();
            String today = Store.now().substring(0, 10);
            for (JsonElement id : J.array(m.data, "couponIds")) {
                JsonObject c = store.coupon(id.getAsInt());
                if (c == null) continue;
                JsonObject view = couponView(c, true, false);
                if (m.usedCoupons.contains(id.getAsInt())) used.add(view);
                else if (J.str(c, "enddate", "9999").compareTo(today) < 0) expired.add(view);
                else notUsed.add(view);
            }
            return ok(J.obj("notused", notUsed, "used", used, "expire", expired));
        });
        api("GET_CARD_BALANCE", true, (r, v, m) -> ok(m.giftBalance()));
        // gift cards (seed giftCards): bound to a member by number and password, or the buyer's own card by id; its amount goes
        // to the gift-card balance; the list is an order's cards, or (orderid -1) the cards the member bought or bound
        api("EXCHANGE_SELF_CARD", true, (r, v, m) -> {
            JsonObject c = store.giftCard("number", r.get("cardnumber"));
            if (c == null || !J.str(c, "password", "").equals(r.get("cardpwd"))) return fail(1, "卡号或卡密错误");
            return bindCard(m, c);
        });
        api("BIND_SELF_CARD", true, (r, v, m) -> {
            JsonObject c = store.giftCard("id", r.get("cardid"));
            return c == null || !bought(m, c) ? fail(1, "礼品卡不存在") : bindCard(m, c);
        });
        // a card product (seed cardProducts) bought: an order of its cards, issued unbound, the buyer's once the order is paid
        api("REQUEST_CARD_ORDER", true, (r, v, m) -> {
            JsonObject model = JsonParser.parseString(r.get("json")).getAsJsonObject();
            JsonObject p = cardProduct(J.integer(model, "productId", 0));
            int q = J.integer(model, "quantity", 0);
            if (p == null || q < 1) return fail(1, "礼品卡不存在");
            double price = J.num(p, "price", 0), amount = J.money(price * q);
            int id = store.newOrderId();
            JsonObject line = J.obj("detailId", store.newDetailId(), "productId", J.integer(p, "id", 0), "name", J.str(p, "name", ""),
                    "price", price, "originalPrice", price, "quantity", q, "amount", amount, "unit", J.str(p, "unit", ""),
                    "specification", J.str(p, "specification", ""), "machiningTags", "", "psid", 0);
            m.orders.add(0, J.obj("id", id, "orderNo", "C" + System.currentTimeMillis() + id, "tradeNo", "", "status", 0,
                    "datecreated", Store.now(), "items", J.arr(line), "goodsAmount", amount, "originalAmount", amount,
                    "discountAmount", 0, "couponAmount", 0, "freight", 0, "balance", 0, "giftcardbalance", 0, "amount", amount,
                    "delivery", "", "content", "", "address", J.obj("name", "", "cnee", "", "cnee_mobilephone", "", "address", ""),
                    "selfflg", 0, "isVmc", false, "couponIds", new JsonArray(), "pickUpCode", "", "isGiftCard", true));
            JsonArray cards = J.array(store.seed, "giftCards");
            for (int i = 0; i < q; i++) {
                cards.add(J.obj("id", cards.size() + 1, "number", String.format("88%08d", id * 100 + i), "password", store.pickUpCode(),
                        "amount", J.num(p, "amount", price), "status", 0, "orderid", id));
            }
            return ok("下单成功", J.obj("orderid", id));
        });
        api("GET_CARDS_LIST", true, (r, v, m) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : J.array(store.seed, "giftCards")) {
                JsonObject c = e.getAsJsonObject();
                boolean mine = J.integer(c, "memberId", 0) == m.id() || bought(m, c);
                if (!mine || r.getInt("orderid", -1) != -1 && J.integer(c, "orderid", 0) != r.getInt("orderid", -1)) continue; // -1: all my cards
                out.add(J.obj("id", J.integer(c, "id", 0), "number", J.str(c, "number", ""), "amount", J.num(c, "amount", 0),
                        "status", J.integer(c, "status", 0), "statusName", J.integer(c, "status", 0) == 0 ? "未绑定" : "已绑定"));
            }
            return ok(out);
        });
        api("GET_CARD_PSW", true, (r, v, m) -> {
            JsonObject c = store.giftCard("id", r.get("cardId"));
            if (c == null || !bought(m, c)) return fail(1, "礼品卡不存在");
            return J.str(m.data, "payPassword", "").equalsIgnoreCase(r.get("hashedPassword"))
                    ? ok(J.str(c, "password", "")) : fail(1, "支付密码错误");
        });
        api("GET_COUPON_NOT", true, (r, v, m) -> { // the in-store pay code's coupons: the member's unused goods coupons
            JsonArray out = new JsonArray();
            for (JsonObject c : store.memberCoupons(m)) {
                if (!J.bool(c, "freight")) out.add(J.obj("id", J.integer(c, "id", 0), "name", J.str(c, "name", "")));
            }
            return ok(out);
        });
        api("IS_EXISTS_SECOND_PAY_PSW", true, (r, v, m) -> ok(!J.str(m.data, "payPassword", "").isEmpty()));
        api("GET_PERSON_INFO", true, (r, v, m) -> ok(J.obj("Certification", J.obj(
                "nickname", J.str(m.data, "nickname", ""), "avatarUrl", v.img(J.str(m.data, "avatarUrl", "")),
                "gender", J.str(m.data, "gender", "0"), "birthday", J.str(m.data, "birthday", ""),
                "job", J.str(m.data, "job", ""), "location", J.str(m.data, "location", ""),
                "realname", J.str(m.data, "realname", ""), "IDcard", J.str(m.data, "IDcard", ""),
                "IDCardImage1", v.img(J.str(m.data, "IDCardImage1", "")), "IDCardImage2", v.img(J.str(m.data, "IDCardImage2", "")),
                "InIcon", "", "State", m.data.has("realname") ? "0" : "-1", "StateMsg", m.data.has("realname") ? "审核中" : "未认证",
                "AuditReason", ""))));
        // real-name verification: the name, the ID number and both ID-card photos, then under review (State 0)
        api("UPLOAD_PHOTO", true, (r, v, m) -> {
            if (!r.get("IDcard").matches("\\d{17}[\\dXx]")) return fail(1, "身份证号格式不正确");
            if (r.files.size() < 2) return fail(1, "请上传身份证正反面照片");
            for (int i = 0; i < 2; i++) {
                m.data.addProperty("IDCardImage" + (i + 1), "img/idcard/" + m.id() + "_" + i + ".png");
                store.uploads.put("/img/idcard/" + m.id() + "_" + i + ".png", r.files.get(i));
            }
            m.data.addProperty("realname", r.get("realname"));
            m.data.addProperty("IDcard", r.get("IDcard"));
            return ok("提交成功，请等待审核", "");
        });
        // face verification: code 1 asks for a check; INIT_FACE_VERIFY gives the check its id; CHECK_FACE_VERIFY records
        // the vendor's result of the scan, which the face SDK stand-in never makes (it answers that the user left): not passed
        api("FACE_AUTH_STATUS", true, (r, v, m) -> J.bool(m.data, "faceVerified") ? ok("已完成人脸认证", "") : fail(1, "请进行人脸认证"));
        api("INIT_FACE_VERIFY", true, (r, v, m) -> {
            if (!r.get("metainfo").startsWith("{")) return fail(2, "设备信息有误");
            m.data.addProperty("faceCertifyId", "F" + m.id() + "T" + System.currentTimeMillis());
            return ok(J.str(m.data, "faceCertifyId", ""));
        });
        api("CHECK_FACE_VERIFY", true, (r, v, m) -> {
            if (!r.get("CertifyId").equals(J.str(m.data, "faceCertifyId", null))) return fail(2, "认证记录不存在");
            m.data.addProperty("faceResult", "未通过");
            return fail(2, "人脸认证未通过");
        });
        // linked login accounts (type 1 QQ, 2 WeChat, 4 Alipay): one account per member and type; a link less than 30 days old stays
        api("RELATION_LIST", true, (r, v, m) -> {
            JsonArray out = new JsonArray();
            for (int type : new int[]{1, 2, 4}) out.add(J.obj("type", type, "isbind", relation(m, type) != null));
            return ok(out);
        });
        api("RELATION", true, (r, v, m) -> {
            int type = r.getInt("type", 0);
            if (type != 1 && type != 2 && type != 4 || r.get("accessToken").isEmpty() || r.get("openid").isEmpty()) return fail(1, "授权信息有误");
            if (relation(m, type) != null) return fail(1, "该类账号已关联");
            for (Store.Member other : store.members.values()) {
                for (JsonElement e : J.array(other.data, "relations")) {
                    if (J.str(e.getAsJsonObject(), "openid", "").equals(r.get("openid"))) return fail(1, "该账号已关联其他会员");
                }
            }
            if (!m.data.has("relations")) m.data.add("relations", new JsonArray());
            m.data.getAsJsonArray("relations").add(J.obj("type", type, "openid", r.get("openid"), "date", Store.now()));
            return ok("绑定成功", "");
        });
        api("RELIEVE_BIND", true, (r, v, m) -> {
            JsonObject link = relation(m, r.getInt("type", 0));
            if (link == null) return fail(1, "未关联该账号");
            String monthAgo = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT)
                    .format(new java.util.Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
            if (J.str(link, "date", "").compareTo(monthAgo) > 0) return fail(1, "30天内不可解除账号关联");
            m.data.getAsJsonArray("relations").remove(link);
            return ok("解绑成功", "");
        });
        api("PERSONAL_EDIT", true, (r, v, m) -> {
            for (String k : new String[]{"nickname", "job", "location", "birthday", "gender"}) {
                if (r.params.containsKey(k)) m.data.addProperty(k, r.get(k));
            }
            if (!r.files.isEmpty()) {
                m.data.addProperty("avatarUrl", "img/avatar/" + m.id() + "_" + System.currentTimeMillis() + ".png");
                store.uploads.put("/" + J.str(m.data, "avatarUrl", ""), r.files.get(0));
            }
            return ok("保存成功", J.obj("avatarUrl", v.img(J.str(m.data, "avatarUrl", ""))));
        });
        // vending machines
        api("SHOUHUOJI_ADDRESS_LIST", false, (r, v, m) -> {
            double lat = r.getDouble("lat", 0), lng = r.getDouble("lng", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : J.array(store.seed, "vendingMachines")) list.add(e.getAsJsonObject());
            list.sort(Comparator.comparingDouble((JsonObject x) -> Math.hypot(J.num(x, "lat", 0) - lat, J.num(x, "lng", 0) - lng)));
            JsonArray out = new JsonArray();
            for (JsonObject x : list) {
                out.add(J.obj("id", J.integer(x, "id", 0), "name", J.str(x, "name", ""), "address", J.str(x, "address", ""),
                        "lat", J.num(x, "lat", 0), "lng", J.num(x, "lng", 0),
                        "distance", String.valueOf(Math.round(meters(lat, lng, J.num(x, "lat", 0), J.num(x, "lng", 0)))))); // the app adds 米
            }
            return ok(out);
        });
        api("SHOUHUOJI_PROD_LIST", false, (r, v, m) -> {
            JsonObject machine = nearestMachine(m);
            JsonArray out = new JsonArray();
            for (JsonElement e : J.array(machine, "products")) {
                JsonObject slot = e.getAsJsonObject();
                JsonObject p = store.product(J.integer(slot, "productId", 0));
                if (p == null || J.integer(slot, "stock", 0) <= 0) continue;
                int id = J.integer(p, "id", 0);
                out.add(J.obj("id", id, "name", J.str(p, "name", ""), "summary", J.str(p, "summary", ""),
                        "coverUrl", v.cover(id), "unit", J.str(p, "unit", ""), "price", store.unitPrice(p),
                        "originalPrice", J.money2(J.num(p, "originalPrice", 0)), "stock", J.integer(slot, "stock", 0),
                        "properties", J.obj("specification", J.str(p, "specification", ""))));
            }
            return ok(out);
        });
        // offline pay: the cashier's pay code names one of the store's offline orders (orderno, dsid)
        api("GET_OFFLINE_PAY_ORDER_INFO", true, (r, v, m) -> {
            JsonObject code = offlineCode(r.get("orderno"), r.getInt("dsid", -1));
            return code == null ? fail(1, "付款码无效") : payCodeDeductions(r, m, J.num(code, "amount", 0));
        });
        // a mini-program order's pay URL: its amount, less coupon, balance and gift card, like a pay code's
        api("GET_MIN_PROGRAM_ORDER_INFO", true, (r, v, m) -> payCodeDeductions(r, m, Store.parseDouble(r.get("amount"), 0)));
        api("GET_OFFLINE_COUPON_V3", true, (r, v, m) -> ok(couponLists(m, Store.intList(r.get("couponIds")), false,
                Store.parseDouble(r.get("amount"), 0))));
        api("OFFLINE_ORDERS", true, (r, v, m) -> submitOfflineOrder(r, m, false));
        api("MIN_PROGRAM_ORDERS", true, (r, v, m) -> submitOfflineOrder(r, m, true));
        // award codes: a prize won in the lucky wheel, shown once scanned and redeemed once
        api("GET_OFFLINE_AWARD_CODE_INF", true, (r, v, m) -> {
            JsonObject award = awardCode(r.get("encryption"));
            if (award == null) return fail(1, "核销码无效");
            return ok(J.obj("awardName", J.str(award, "awardName", ""), "AwardSNCode", J.str(award, "snCode", "")));
        });
        api("OFFLINE_AWARD_CODE", true, (r, v, m) -> {
            JsonObject award = awardCode(r.get("encryption"));
            if (award == null) return fail(1, "核销码无效");
            if (J.bool(award, "redeemed")) return fail(1, "该奖品已核销");
            award.addProperty("redeemed", true);
            return ok("核销成功", "");
        });
        // pay: the store's pay methods; each hands a trade to its SDK stand-in or H5 cashier page, none pays: orders stay unpaid
        api("GET_ORDER_CAN_PAY", true, (r, v, m) -> {
            JsonObject o = store.order(m, r.getInt("orderid", -1));
            if (o == null) return fail(1, "订单不存在");
            return J.integer(o, "status", -1) == 0 ? ok("") : fail(1, "订单已支付或已取消");
        });
        // orders sharing a discount (one checkout's packages, under one orderMasterId) are paid or cancelled together: code 1; else code 0
        api("IS_HAS_COMBINE_PAYMENT", true, (r, v, m) -> combined(m, r.getInt("orderid", -1)));
        api("CANCEL_COMBINE_PAYMENT", true, (r, v, m) -> combined(m, r.getInt("orderid", -1)));
        api("COMBINE_PAY_CANCEL", true, (r, v, m) -> {
            int master = r.getInt("ordermasterid", 0), n = 0;
            for (JsonObject o : m.orders) {
                if (master == 0 || J.integer(o, "orderMasterId", 0) != master || J.integer(o, "status", -1) != 0) continue;
                cancel(m, o);
                n++;
            }
            return n == 0 ? fail(1, "订单不存在或已取消") : ok("订单已取消", "");
        });
        // a red-packet package paid from its H5 page (PayDialog: 0 Alipay, 1 WeChat): a trade of the amount the page sends, left unpaid
        api("GET_PACKAGE_INFO", true, (r, v, m) -> {
            JsonObject pack = r.get("data").trim().startsWith("{") ? JsonParser.parseString(r.get("data")).getAsJsonObject() : new JsonObject();
            double amount = J.money(J.num(pack, "amount", 0));
            boolean offered = false;
            for (JsonElement e : J.array(store.seed, "payMethods")) offered |= J.integer(e.getAsJsonObject(), "payType", -1) == r.getInt("paytype", -1);
            if (!offered) return fail(1, "暂不支持该支付方式"); // the store's pay methods (its ids are the cashier's)
            String tradeNo = "R" + m.id() + "T" + System.currentTimeMillis();
            if (!m.data.has("packageTrades")) m.data.add("packageTrades", new JsonArray());
            m.data.getAsJsonArray("packageTrades").add(J.obj("tradeNo", tradeNo, "amount", amount, "status", 0));
            JsonObject d = J.obj("tradeNo", tradeNo, "url", r.base + "h5/cashier?tradeNo=" + tradeNo, "data", tradeNo);
            if (r.getInt("paytype", 0) == 1) for (String k : new String[]{"partnerid", "prepayid", "noncestr", "timestamp", "package", "sign"}) {
                d.addProperty(k, k.equals("prepayid") ? tradeNo : k.equals("package") ? "Sign=WXPay" : "");
            }
            return ok("下单成功", d);
        });
        // after the pay SDK answered paid: whether the bank's notice marked that package trade paid
        api("IS_PACKAGE_SUECSS", true, (r, v, m) -> {
            for (JsonElement e : J.array(m.data, "packageTrades")) {
                JsonObject t = e.getAsJsonObject();
                if (J.str(t, "tradeNo", "").equals(r.get("tradeNo")) && J.integer(t, "status", 0) == 1) return ok(r.get("tradeNo"));
            }
            return fail(1, "尚未支付");
        });
        // the CCB bank's SDK check (its address is the setting ccb.server): the store's CCB merchant opens the bank's H5 page
        server.route("/CCBIS/B2CMainPlatP1", req -> {
            for (JsonElement e : J.array(store.seed, "payMethods")) {
                if (J.integer(e.getAsJsonObject(), "payType", 0) == 3 && req.get("REMARK1").equals(J.str(e.getAsJsonObject(), "merchantId", null))) {
                    return J.GSON.toJson(J.obj("SUCCESS", true, "URLPATH", "h5/ccbpay", "URLPUBDATA", "CCB_IBSVersion=V6"));
                }
            }
            return J.GSON.toJson(J.obj("SUCCESS", false, "ERRORMSG", "商户信息有误"));
        });
        api("GET_PAY_METHOD", true, this::payMethods);
        api("GET_PAY_INFO", true, this::payInfo);
        api("CHECK_PAY_IS_SUCCESS", true, this::payCheck);
        at("/order/cancel", true, (r, v, m) -> {
            JsonObject o = store.order(m, r.getInt("orderid", -1));
            if (o == null) return fail(1, "订单不存在");
            if (J.integer(o, "status", -1) > 1) return fail(1, "订单已在配送，不能取消");
            cancel(m, o);
            return ok("订单已取消", "");
        });
    }

    // ----- launch / home ------------------------------------------------------------------

    private Resp setup(Req r, Views v, Store.Member m) {
        JsonObject s = store.site;
        JsonObject icons = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : J.object(s, "tabIcons").entrySet()) {
            JsonObject i = e.getValue().getAsJsonObject();
            icons.add(e.getKey(), J.obj("normal", v.img(J.str(i, "normal", "")),
                    "highlight", v.img(J.str(i, "highlight", ""))));
        }
        JsonArray areas = new JsonArray();
        for (JsonElement e : J.array(store.seed, "deliverSites")) {
            JsonArray points = new JsonArray();
            for (JsonElement p : J.array(e.getAsJsonObject(), "polygon")) {
                points.add(J.obj("lng", p.getAsJsonArray().get(0).getAsDouble(),
                        "lat", p.getAsJsonArray().get(1).getAsDouble()));
            }
            areas.add(J.obj("id", J.integer(e.getAsJsonObject(), "id", 0),
                    "name", J.str(e.getAsJsonObject(), "name", ""), "points", points));
        }
        // ProductDialog.initTime parses detime as "yyyy-MM-dd HH:mm:ss": each slot's start today
        JsonArray timers = new JsonArray();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd ", java.util.Locale.ROOT).format(new java.util.Date());
        for (JsonElement e : J.array(s, "deliverTimers")) {
            timers.add(J.obj("detime", today + J.str(e.getAsJsonObject(), "detime", "").split("-")[0] + ":00",
                    "dedesc", J.str(e.getAsJsonObject(), "dedesc", "")));
        }
        JsonObject panel = J.object(s, "payFinishPanel");
        JsonObject close = J.object(s, "closeTime");
        return ok(J.obj("deliver_timers", timers, "tarbarIcons", icons,
                "adPayFinishPanel", J.obj("name", J.str(panel, "name", ""), "content", J.str(panel, "content", ""),
                        "imageUrl", v.img(J.str(panel, "imageUrl", ""))),
                "deliver_ares", areas, "deliver_pickuptime", J.integer(s, "pickupDays", 3),
                "acitveICBCUrl", v.link(J.str(s, "icbcActiveUrl", "")), "inviteUrl", v.link(J.str(s, "inviteUrl", "")),
                "close_starttime", J.str(close, "start", ""), "close_endtime", J.str(close, "end", ""),
                "close_imageurl", v.img(J.str(close, "image", "")), "MapUse", J.str(s, "mapUse", "baidu")));
    }

    /** The member's linked account of a type (RELATION), or null. */
    private static JsonObject relation(Store.Member m, int type) {
        for (JsonElement e : J.array(m.data, "relations")) {
            if (J.integer(e.getAsJsonObject(), "type", 0) == type) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject popupAd(Views v) {
        JsonObject a = J.object(store.site, "popupAd");
        return J.obj("image", v.img(J.str(a, "image", "")), "linkUrl", v.link(J.str(a, "linkUrl", "")),
                "linkType", J.integer(a, "linkType", 0), "width", J.integer(a, "width", 0),
                "height", J.integer(a, "height", 0), "widthScale", J.num(a, "widthScale", 1));
    }

    private JsonObject homePop(Views v) {
        JsonObject h = J.object(store.site, "homePop");
        JsonObject p = store.product(J.integer(h, "productId", 0));
        return J.obj("id", J.integer(h, "id", 0), "isShow", p != null && store.stock(p) > 0,
                "title", J.str(h, "title", ""), "imageUrl", v.img(J.str(h, "imageUrl", "")),
                "linkUrl", v.link(J.str(h, "linkUrl", "")), "productId", J.integer(h, "productId", 0),
                "product", p == null ? J.obj() : v.item(p), "content", J.str(h, "content", ""));
    }

    /** The home plates: a banner with its link and the plate's products, as MyPlateAdapter reads them. */
    private JsonArray plates(Views v) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.array(store.seed, "plates")) {
            JsonObject pl = e.getAsJsonObject();
            JsonArray products = new JsonArray();
            for (JsonElement id : J.array(pl, "productIds")) {
                JsonObject p = store.product(id.getAsInt());
                if (p != null) products.add(v.item(p));
            }
            out.add(J.obj("name", J.str(pl, "name", ""), "bannerUrl", v.img(J.str(pl, "bannerUrl", "")),
                    "bannerContent", v.link(J.str(pl, "bannerContent", "")), "products", products));
        }
        return out;
    }

    private JsonArray banners(Views v) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.array(store.seed, "banners")) {
            JsonObject b = e.getAsJsonObject();
            out.add(J.obj("id", J.integer(b, "id", 0), "name", J.str(b, "name", ""),
                    "imageUrl", v.img(J.str(b, "imageUrl", "")), "linkUrl", v.link(J.str(b, "linkUrl", ""))));
        }
        return out;
    }

    private JsonArray icons(Views v) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.array(store.seed, "icons")) {
            JsonObject b = e.getAsJsonObject();
            out.add(J.obj("id", J.integer(b, "id", 0), "name", J.str(b, "name", ""),
                    "iconUrl", v.img(J.str(b, "iconUrl", "")), "imageUrl", v.img(J.str(b, "iconUrl", "")),
                    "content", v.link(J.str(b, "content", ""))));
        }
        return out;
    }

    /** The limited-time products: those in the "limit" discount with limited stock left. */
    private JsonObject limit(Views v) {
        JsonArray items = new JsonArray();
        for (JsonObject p : store.products.values()) {
            if (!store.isLimited(p)) continue;
            items.add(v.limitItem(p));
        }
        long end = endOfToday();
        return J.obj("title", J.str(store.site, "limitTitle", ""), "endTime", end,
                "seconds", Math.max(0, (end - System.currentTimeMillis()) / 1000),
                "limitProduct", items);
    }

    private static long endOfToday() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 23);
        c.set(java.util.Calendar.MINUTE, 59);
        c.set(java.util.Calendar.SECOND, 59);
        return c.getTimeInMillis();
    }

    /** The "enjoy" (try-it) products, each at its enjoy price; a member who bought one gets none. */
    private JsonArray enjoy(Views v, Store.Member m) {
        JsonArray out = new JsonArray();
        JsonObject d = store.discountByKey("enjoy");
        if (d == null) return out;
        for (JsonElement id : J.array(d, "productIds")) {
            JsonObject p = store.product(id.getAsInt());
            if (p == null || !p.has("enjoyPrice") || (m != null && bought(m, id.getAsInt()))) continue;
            out.add(J.obj("id", id.getAsInt(), "productId", id.getAsInt(), "name", J.str(p, "name", ""),
                    "coverUrl", v.cover(id.getAsInt()), "price", J.num(p, "enjoyPrice", 0),
                    "originalPrice", J.num(p, "price", 0), "unit", J.str(p, "unit", ""),
                    "limitQuantity", 1, "summary", J.str(d, "summary", "")));
        }
        return out;
    }

    private boolean bought(Store.Member m, int productId) {
        for (JsonObject o : m.orders) {
            for (JsonElement it : J.array(o, "items")) {
                if (J.integer(it.getAsJsonObject(), "productId", 0) == productId) return true;
            }
        }
        return false;
    }

    private int unread(Store.Member m) {
        if (m == null) return 0;
        int n = 0;
        for (JsonElement e : J.array(m.data, "messages")) {
            if (!J.bool(e.getAsJsonObject(), "hasRead")) n++;
        }
        return n;
    }

    private Resp homeData(Req r, Views v, Store.Member m) {
        int site = store.siteAt(r.getDouble("lon", 0), r.getDouble("lat", 0));
        JsonArray cates = new JsonArray();
        for (JsonElement e : J.array(store.seed, "categories")) {
            JsonObject c = e.getAsJsonObject();
            cates.add(J.obj("id", J.integer(c, "id", 0), "name", J.str(c, "name", ""),
                    "coverUrl", v.img(J.str(c, "icon", "")), "iconUrl", v.img(J.str(c, "icon", ""))));
        }
        List<JsonObject> bySales = new ArrayList<>(store.products.values());
        bySales.sort(Comparator.comparingInt((JsonObject p) -> -J.integer(p, "sold", 0)));
        JsonArray recommends = new JsonArray();
        JsonArray shop = new JsonArray();
        for (JsonObject p : bySales) {
            if (recommends.size() < 4) {
                int id = J.integer(p, "id", 0);
                recommends.add(J.obj("id", id, "name", J.str(p, "name", ""), "coverUrl", v.cover(id),
                        "price", store.unitPrice(p), "detailUrl", "/pages/productdetail/productdetail?id=" + id));
            }
            shop.add(v.item(p));
        }
        return ok(J.obj("deliverSiteId", String.valueOf(site), "inArea", site > 0,
                "banners", banners(v), "icons", icons(v), "cates", cates, "limit", limit(v), "plates", plates(v),
                "hyhRecommends", J.obj("title", "好物推荐", "products", recommends),
                "shop", J.obj("title", "为你推荐", "items", shop), "enjoy", enjoy(v, m),
                "messageCount", unread(m), "cartCount", m == null ? 0 : store.cartCount(m)));
    }

    private Resp homeCateProducts(Req r, Views v, Store.Member m) {
        int cateId = r.getInt("cateId", 0);
        List<JsonObject> list = new ArrayList<>();
        List<Integer> cates = cateId == 0 ? null : store.categoryAndBelow(cateId);
        for (JsonObject p : store.products.values()) {
            if (cates == null || cates.contains(J.integer(p, "cateId", 0))) list.add(p);
        }
        JsonObject page = page(v, list, offset(r.getInt("start", 0), r.getInt("limit", 10)), r.getInt("limit", 10));
        // The recipes of the tab's products follow them on the first page (type 2, with their likes).
        for (JsonElement e : offset(r.getInt("start", 0), r.getInt("limit", 10)) == 0 ? J.array(store.seed, "recipes") : new JsonArray()) {
            JsonObject c = e.getAsJsonObject();
            boolean here = false;
            for (JsonElement id : J.array(c, "productIds")) {
                JsonObject p = store.product(id.getAsInt());
                here |= p != null && (cates == null || cates.contains(J.integer(p, "cateId", 0)));
            }
            int id = J.integer(c, "id", 0);
            java.util.Set<Integer> likes = recipeLikes.getOrDefault(id, Collections.emptySet());
            if (here) page.getAsJsonArray("items").add(J.obj("id", id, "type", 2, "name", J.str(c, "title", ""),
                    "shopRecipe", J.obj("id", id, "coverImgUrl", v.img(J.str(c, "coverUrl", "")), "title", J.str(c, "title", ""),
                            "recipeCateName", J.str(c, "cookingTime", ""), "likeCount", likes.size(),
                            "isLike", m != null && likes.contains(m.id()) ? 1 : 0, "recipeUrl", r.base + "h5/recipe/" + id)));
        }
        return ok(page);
    }

    private JsonObject recipe(int id) {
        for (JsonElement e : J.array(store.seed, "recipes")) {
            if (J.integer(e.getAsJsonObject(), "id", -1) == id) return e.getAsJsonObject();
        }
        return null;
    }

    // ----- login ------------------------------------------------------------------------------

    private Resp loggedIn(Views v, Store.Member m) {
        return ok("登录成功", v.loginData(m, store.issueToken(m)));
    }

    private Resp passwordLogin(Req r, Views v, Store.Member ignored) {
        Store.Member m = store.memberByPhone(r.any("username", "mobilephone"));
        if (m == null || !Store.passwordMatches(m, r.get("password"))) return fail(1, "账号或密码错误");
        return loggedIn(v, m);
    }

    private Resp smsLogin(Req r, Views v, Store.Member ignored) {
        String phone = r.any("mobilePhone", "mobilephone");
        if (!store.checkSmsCode(phone, r.get("code"), true)) return fail(1, "验证码错误或已过期");
        Store.Member m = store.memberByPhone(phone);
        if (m == null) m = store.registerMember(phone, "");
        return loggedIn(v, m);
    }

    /** One-key login: the number-auth stand-in's token "onekey-<phone>" names the number; a new number is registered. */
    private Resp oneKeyLogin(Req r, Views v, Store.Member ignored) {
        String token = r.get("ali_access_token");
        String phone = token.startsWith("onekey-") ? token.substring(7) : "";
        if (!phone.matches("1\\d{10}")) return fail(1, "一键登录失败，请使用其他方式登录");
        Store.Member m = store.memberByPhone(phone);
        if (m != null && J.bool(m.data, "cancelled")) {
            // a cancelled account: Login asks first (-9), then checkCancel=0 registers the number anew
            if (r.getInt("checkCancel", 1) != 0) return fail(-9, "该账号已注销，继续登录将重新注册新账号");
            m.data.addProperty("mobilephone", "");
            m = null;
        }
        if (m == null) m = store.registerMember(phone, "");
        return loggedIn(v, m);
    }

    private Resp sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) return fail(1, "请输入正确的手机号");
        store.sendSmsCode(phone);
        return ok("验证码已发送", "");
    }

    private Resp registerMember(Req r, Views v, Store.Member ignored) {
        String phone = r.any("mobilephone", "username");
        if (store.memberByPhone(phone) != null) return fail(1, "该手机号已注册");
        if (!store.checkSmsCode(phone, r.get("code"), true)) return fail(1, "验证码错误或已过期");
        Store.Member m = store.registerMember(phone, r.get("password"));
        return loggedIn(v, m);
    }

    // ----- categories and product lists --------------------------------------------------------

    private JsonArray firstCategories(Views v) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.array(store.seed, "categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray subs = new JsonArray();
            for (JsonElement s : J.array(c, "children")) {
                subs.add(J.obj("id", J.integer(s.getAsJsonObject(), "id", 0), "name", J.str(s.getAsJsonObject(), "name", "")));
            }
            int id = J.integer(c, "id", 0);
            String name = J.str(c, "name", "");
            String icon = v.img(J.str(c, "icon", ""));
            out.add(J.obj("id", id, "Id", id, "name", name, "Name", name, "icon", icon, "Icon", icon,
                    "IsShow", true, "subCategories", subs, "selected", false));
        }
        return out;
    }

    private JsonArray secondCategories(Views v, int frontendId) {
        JsonArray out = new JsonArray();
        JsonObject first = store.categories.get(frontendId);
        if (first == null) return out;
        for (JsonElement e : J.array(first, "children")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray third = new JsonArray();
            for (JsonElement t : J.array(c, "children")) {
                JsonObject tc = t.getAsJsonObject();
                third.add(J.obj("Id", J.integer(tc, "id", 0), "Name", J.str(tc, "name", ""),
                        "Icon", v.img(J.str(tc, "icon", "")), "linktype", 0, "linkurl", "",
                        "CategoryId", J.integer(tc, "id", 0), "SubCategories", ""));
            }
            out.add(J.obj("Id", J.integer(c, "id", 0), "Name", J.str(c, "name", ""),
                    "Icon", v.img(J.str(c, "icon", "")), "linktype", 0, "linkurl", "",
                    "CategoryId", J.integer(c, "id", 0), "SubCategories", third));
        }
        return out;
    }

    private JsonArray cateList(Views v, JsonArray cates) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cates) {
            JsonObject c = e.getAsJsonObject();
            out.add(J.obj("id", J.integer(c, "id", 0), "name", J.str(c, "name", ""), "coverUrl", v.img(J.str(c, "icon", "")),
                    "isenabled", true, "istag", false, "adUrl", "", "adImageUrl", ""));
        }
        return out;
    }

    /** A page of a second category's products, in one section as CategoryDetails reads them. */
    private Resp secondCateProducts(Req r, Views v, Store.Member m) {
        List<Integer> cates = store.categoryAndBelow(r.getInt("subCateId", 0));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.products.values()) {
            if (cates.contains(J.integer(p, "cateId", 0))) list.add(p);
        }
        sort(list, r.getInt("orderType", 0));
        JsonObject page = page(v, list, offset(r.getInt("start", 0), r.getInt("limit", 10)), r.getInt("limit", 10));
        page.add("items", J.arr(J.obj("section", 0, "items", page.get("items"))));
        return ok(page);
    }

    /** Sorts by the app's orderType: 1 sales, 2 price up, 3 price down, else catalogue order. */
    private void sort(List<JsonObject> list, int orderType) {
        if (orderType == 1) list.sort(Comparator.comparingInt((JsonObject p) -> -J.integer(p, "sold", 0)));
        else if (orderType == 2) list.sort(Comparator.comparingDouble(store::unitPrice));
        else if (orderType == 3) list.sort(Comparator.comparingDouble((JsonObject p) -> -store.unitPrice(p)));
    }

    /** A page of products: {start,limit,total,pages,items,rows}. */
    JsonObject page(Views v, List<JsonObject> list, int offset, int limit) {
        if (limit <= 0) limit = 10;
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, offset); i < list.size() && items.size() < limit; i++) items.add(v.item(list.get(i)));
        int pages = (list.size() + limit - 1) / limit;
        return J.obj("start", offset, "limit", limit, "total", list.size(), "pages", pages,
                "items", items, "rows", items);
    }

    /** Row offsets arrive 0-based (0, 20, 40) or 1-based (1, 21, 41); both mean the same rows. */
    static int offset(int start, int limit) {
        if (limit > 0 && start > 0 && (start - 1) % limit == 0) return start - 1;
        return Math.max(0, start);
    }

    private Resp cateProducts(Req r, Views v, Store.Member m) {
        List<Integer> cates = store.categoryAndBelow(r.getInt("cateId", 0));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.products.values()) {
            if (cates.contains(J.integer(p, "cateId", 0))) list.add(p);
        }
        sort(list, r.getInt("orderType", 0));
        int limit = r.getInt("limit", 10);
        int pageNo = Math.max(1, r.getInt("start", 1));
        JsonObject page = page(v, list, (pageNo - 1) * limit, limit);
        page.addProperty("start", pageNo);
        return ok(page);
    }

    /**
     * The search: keyword, then the filter JSON {"cates":[..],"discountTypes":[..],
     * "priceRange":{"min":-1|n,"max":-1|n}}, a discount's products, a coupon's products, and the order type.
     */
    JsonObject searchPage(Views v, String keyword, String filters, int discountId, JsonObject coupon,
                          int start, int limit, int orderType) {
        List<Integer> cates = new ArrayList<>();
        List<Integer> discountTypes = new ArrayList<>();
        double min = -1, max = -1;
        if (filters != null && filters.trim().startsWith("{")) {
            JsonObject f = JsonParser.parseString(filters).getAsJsonObject();
            for (JsonElement e : J.array(f, "cates")) cates.add(e.getAsInt());
            for (JsonElement e : J.array(f, "discountTypes")) discountTypes.add(e.getAsInt());
            JsonObject range = J.object(f, "priceRange");
            min = J.num(range, "min", -1);
            max = J.num(range, "max", -1);
        }
        List<Integer> cateScope = new ArrayList<>();
        for (int c : cates) cateScope.addAll(store.categoryAndBelow(c));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.products.values()) {
            if (!store.matches(p, keyword)) continue;
            if (!cateScope.isEmpty() && !cateScope.contains(J.integer(p, "cateId", 0))) continue;
            if (discountId > 0 && !store.discountsOf(J.integer(p, "id", 0)).contains(store.discount(discountId))) continue;
            if (coupon != null && !couponFits(coupon, p)) continue;
            double price = store.unitPrice(p);
            if (min >= 0 && price < min) continue;
            if (max >= 0 && price > max) continue;
            if (!discountTypes.isEmpty()) {
                boolean any = false;
                for (JsonObject d : store.discountsOf(J.integer(p, "id", 0))) {
                    if (discountTypes.contains(J.integer(d, "id", 0))) any = true;
                }
                if (!any) continue;
            }
            list.add(p);
        }
        sort(list, orderType);
        return page(v, list, offset(start, limit), limit);
    }

    private JsonObject screen() {
        JsonArray cates = new JsonArray();
        for (JsonElement e : J.array(store.seed, "categories")) {
            cates.add(J.obj("id", J.integer(e.getAsJsonObject(), "id", 0), "name", J.str(e.getAsJsonObject(), "name", "")));
        }
        JsonArray types = new JsonArray();
        for (JsonElement e : J.array(store.seed, "discounts")) {
            types.add(J.obj("id", J.integer(e.getAsJsonObject(), "id", 0), "name", J.str(e.getAsJsonObject(), "typeName", "")));
        }
        JsonArray ranges = new JsonArray();
        int[][] r = {{0, 10}, {10, 30}, {30, 100}};
        for (int[] x : r) {
            ranges.add(J.obj("min", x[0], "max", x[1], "name", x[0] + "-" + x[1] + " 元"));
        }
        return J.obj("cates", cates, "discountTypes", types, "priceRanges", ranges);
    }

    // ----- product ----------------------------------------------------------------------------

    private Resp productDetail(Req r, Views v, Store.Member m) {
        JsonObject p = store.product(r.getInt("productid", r.getInt("shopid", -1)));
        if (p == null) p = cardProduct(r.getInt("productid", -1)); // CardOrderConfirm loads a gift card by its id here
        if (p == null) return fail(1, "商品不存在或已下架");
        int id = J.integer(p, "id", 0);
        JsonObject d = v.item(p);
        JsonArray photos = new JsonArray();
        for (int i = 1; i <= 3; i++) photos.add(v.img("img/p/" + id + "_" + i + ".png"));
        // The spec choices are products (the app loads the tapped tag's id): the product and the
        // others of its specGroup.
        JsonArray specTags = new JsonArray();
        for (JsonObject q : store.products.values()) {
            if (q == p || p.has("specGroup") && J.str(p, "specGroup", "").equals(J.str(q, "specGroup", ""))) {
                specTags.add(J.obj("id", J.integer(q, "id", 0), "title", J.str(q, "specification", ""), "selected", q == p));
            }
        }
        JsonObject props = J.object(d, "properties");
        props.addProperty("storeStyle", J.str(p, "storeStyle", ""));
        props.addProperty("packageStyle", J.str(p, "packageStyle", ""));
        d.addProperty("cateId", String.valueOf(J.integer(p, "cateId", 0)));
        d.addProperty("shopId", String.valueOf(id));
        d.add("photos", photos);
        d.add("specTags", specTags);
        d.addProperty("descriptionUrl", r.base + "h5/product/" + id);
        d.addProperty("videoUrl", "");
        d.addProperty("adImageUrl", "");
        d.addProperty("adContent", "");
        d.addProperty("warmthTips", J.str(p, "warmthTips", ""));
        d.addProperty("disClashTips", store.discountsOf(id).size() > 1 ? "以上优惠不可同时享受" : "");
        d.addProperty("CutTime", "每日 16:00 截单");
        d.addProperty("ReceiveTime", v.receiveTime());
        d.addProperty("MaxLimitBuy", store.isLimited(p) ? 5 : 0);
        List<JsonObject> reviews = store.reviewsOf(id);
        d.addProperty("commentCount", reviews.size());
        d.add("commentModelView", reviews.isEmpty() ? null : review(v, reviews.get(0)));
        d.addProperty("isoffline", J.bool(p, "offline"));
        d.addProperty("isVIP", store.isVip(m));
        d.addProperty("hasVipPrice", false);
        JsonObject red = redPackage(id);
        d.addProperty("isOpenRedPackages", red != null);
        d.addProperty("isReceiveRedPackages", red != null && m != null && J.array(m.data, "redPackageIds").contains(red.get("productId")));
        d.addProperty("redPackagesTimeStamp", System.currentTimeMillis());
        d.addProperty("redPackagesSecond", J.integer(red, "seconds", 0));
        d.addProperty("RedImgUrl", red == null ? "" : v.img("img/redbag/" + id + ".png"));
        d.addProperty("RedBtnUrl", red == null ? "" : v.img("img/redbag/btn_" + id + ".png"));
        d.addProperty("RedPosition", J.integer(red, "position", 0));
        return ok(d);
    }

    /** A gift card for sale, of the seed's cardProducts. */
    private JsonObject cardProduct(int id) {
        for (JsonElement e : J.array(store.seed, "cardProducts")) {
            if (J.integer(e.getAsJsonObject(), "id", 0) == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** A card of the member's card order once paid (not unpaid nor cancelled). */
    private boolean bought(Store.Member m, JsonObject card) {
        int status = J.integer(store.order(m, J.integer(card, "orderid", -1)), "status", 0);
        return status > 0 && status < 5;
    }

    /** A review as EvaluateProdActivty and the product page read it. */
    private static JsonObject review(Views v, JsonObject c) {
        JsonArray images = new JsonArray();
        for (JsonElement i : J.array(c, "images")) images.add(v.img(i.getAsString()));
        return J.obj("Id", J.integer(c, "id", 0), "Nickname", J.str(c, "nickname", ""), "AvatarUrl", v.img(J.str(c, "avatarUrl", "")),
                "Content", J.str(c, "content", ""), "DateCreated", J.str(c, "dateCreated", ""), "OrderId", J.integer(c, "orderId", 0),
                "MemberId", J.integer(c, "memberId", 0), "ReplyContent", J.str(c, "replyContent", ""),
                "Score", J.integer(c, "score", 0), "ScoreContent", J.str(c, "scoreContent", ""), "Images2", images);
    }

    private Resp recommendForProduct(Req r, Views v, Store.Member m) {
        JsonObject p = store.product(r.getInt("shopid", -1));
        int root = p == null ? 0 : store.rootCategory(J.integer(p, "cateId", 0));
        JsonArray out = new JsonArray();
        for (JsonObject q : store.products.values()) {
            if (q == p) continue;
            if (root == 0 || store.rootCategory(J.integer(q, "cateId", 0)) == root) out.add(v.item(q));
        }
        return ok(out);
    }

    private Resp productCoupons(Req r, Views v, Store.Member m) {
        JsonObject p = store.product(r.getInt("productid", -1));
        JsonArray item1 = new JsonArray(), item2 = new JsonArray();
        // the coupon labels, one comma-separated string as ProductDialog splits it
        StringBuilder labels = new StringBuilder();
        if (p != null) {
            for (JsonElement e : J.array(store.seed, "coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (J.bool(c, "freight") || c.has("integral") || !couponFits(c, p)) continue; // a point coupon is bought with points
                labels.append(labels.length() == 0 ? "" : ",").append(J.str(c, "name", ""));
                boolean have = m != null && store.memberCoupons(m).contains(c);
                (have ? item2 : item1).add(J.obj("id", J.integer(c, "id", 0), "discountid", J.integer(c, "id", 0),
                        "couponid", J.integer(c, "id", 0), "couponTemplateId", J.integer(c, "id", 0),
                        "Name", J.str(c, "name", ""), "Amount", J.num(c, "amount", 0), "DiscountAmount", J.num(c, "amount", 0),
                        "Condition", "满 " + J.money2(J.num(c, "condition", 0)) + " 元可用", "DiscountTypeName", "优惠券",
                        "DateStart", J.str(c, "startdate", ""), "DateEnd", J.str(c, "enddate", ""),
                        "State", have ? 1 : 0, "ReceiveMsg", have ? "已领取" : "领取", "ShopIds", "", "ShopCateIds", "",
                        "Summary", J.str(c, "summary", ""), "ColorImg", v.img("img/coupon/" + J.integer(c, "id", 0) + ".png"), "ColorValue", "#FF4040"));
            }
        }
        return ok(J.obj("item", J.obj("IsReceive", item1.size() > 0 ? "领券" : "已领", "Coupons", labels.toString()), "item1", item1, "item2", item2));
    }

    private JsonObject redPackage(int productId) {
        for (JsonElement e : J.array(store.seed, "redPackages")) {
            if (J.integer(e.getAsJsonObject(), "productId", 0) == productId) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean couponFits(JsonObject c, JsonObject p) {
        JsonArray cates = J.array(c, "cateIds");
        if (cates.size() == 0) return true;
        int root = store.rootCategory(J.integer(p, "cateId", 0));
        for (JsonElement e : cates) if (e.getAsInt() == root) return true;
        return false;
    }

    // ----- cart -------------------------------------------------------------------------------

    private Resp addToCart(Req r, Views v, Store.Member m) {
        int productId = r.getInt("shopid", -1);
        int code = store.addToCart(m, productId, r.getInt("quantity", 1), r.getInt("psid", 0),
                r.get("machiningTags"), Store.parseInt(r.any("discountId", "discountid"), 0));
        JsonObject data = J.obj("count", store.cartCount(m), "kinds", m.cart.size());
        if (code == Store.CART_FULL) return new Resp(code, "购物车已满，请先清理购物车", data);
        if (code == Store.CART_ALMOST_FULL) return new Resp(code, "购物车快满了", data);
        return ok("已加入购物车", data);
    }

    private Resp updateCart(Req r, Views v, Store.Member m) {
        Store.CartLine l = store.cartLine(m, r.getInt("shoppingcartId", -1));
        if (l == null) return fail(1, "购物车中没有这件商品");
        int next = l.quantity + r.getInt("quantity", 0);
        JsonObject p = store.product(l.productId);
        if (p != null && next > store.stock(p)) return fail(2, "库存不足");
        if (next <= 0) m.cart.remove(l);
        else l.quantity = next;
        return ok(J.obj("count", store.cartCount(m), "quantity", Math.max(0, next)));
    }

    /** Bought products: type 0 most bought first, 1 latest bought first; isdiscount 0 keeps discounted ones, isstock 0 those in stock. */
    private Resp oftenList(Req r, Views v, Store.Member m) {
        java.util.Map<Integer, Integer> bought = new java.util.LinkedHashMap<>();
        for (JsonObject o : m.orders) {
            for (JsonElement it : J.array(o, "items")) {
                bought.merge(J.integer(it.getAsJsonObject(), "productId", 0), J.integer(it.getAsJsonObject(), "quantity", 0), Integer::sum);
            }
        }
        List<Integer> ids = new ArrayList<>(bought.keySet());
        if (r.getInt("type", 0) == 0) ids.sort(Comparator.comparingInt((Integer id) -> -bought.get(id)));
        JsonArray often = new JsonArray();
        JsonArray recommend = new JsonArray();
        List<JsonObject> list = new ArrayList<>();
        for (int id : ids) if (store.product(id) != null) list.add(store.product(id));
        for (JsonObject p : store.products.values()) if (!list.contains(p)) list.add(p);
        for (JsonObject p : list) {
            if (r.getInt("isstock", -1) == 0 && store.stock(p) <= 0) continue;
            if (r.getInt("isdiscount", -1) == 0 && store.discountsOf(J.integer(p, "id", 0)).isEmpty()) continue;
            if (ids.contains(J.integer(p, "id", 0))) often.add(v.item(p));
            else if (recommend.size() < 6) recommend.add(v.item(p));
        }
        return ok(J.obj("oftenBuyShops", often, "recommendShops", recommend));
    }

    /** Recommendations: best sellers the member has not put in the cart, paged by row offset. */
    private JsonObject recommendPage(Views v, Store.Member m, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.products.values()) {
            int id = J.integer(p, "id", 0);
            boolean inCart = false;
            if (m != null) for (Store.CartLine l : m.cart) if (l.productId == id) inCart = true;
            if (!inCart && store.stock(p) > 0) list.add(p);
        }
        sort(list, 1);
        int limit = r.getInt("limit", 10);
        return page(v, list, offset(r.getInt("start", 0), limit), limit);
    }

    // ----- me ---------------------------------------------------------------------------------

    private JsonObject meService(Views v) {
        JsonObject menu = J.object(store.seed, "meMenu");
        JsonArray items = new JsonArray();
        for (JsonElement e : J.array(menu, "items")) {
            JsonObject i = e.getAsJsonObject();
            items.add(J.obj("id", J.integer(i, "id", 0), "name", J.str(i, "name", ""),
                    "smallTitle", J.str(i, "smallTitle", ""), "iconUrl", v.img(J.str(i, "iconUrl", "")),
                    "Content", v.link(J.str(i, "Content", ""))));
        }
        JsonObject ad = J.object(menu, "ad");
        return J.obj("items", items, "ad", J.obj("name", J.str(ad, "name", ""),
                "Content", v.link(J.str(ad, "Content", "")), "imageUrl", v.img(J.str(ad, "imageUrl", ""))));
    }

    private Resp inviteInit(Req r, Views v, Store.Member m) {
        JsonObject invite = J.object(store.site, "invite");
        int count = J.integer(m.data, "inviteCount", 0);
        return ok(J.obj("url", v.link(J.str(invite, "url", "")) + "?memberid=" + m.id(),
                "icon", v.img(J.str(invite, "icon", "")), "title", J.str(invite, "title", ""),
                "inviteCodeUrl", v.img("img/qr/invite_" + m.id() + ".png"),
                "posterImageUrl", v.img(J.str(invite, "image", "")), "redpackageUrl", r.base + "h5/redpackage",
                "popularizeUrl", r.base + "h5/popularize", "popularizeRuleUrl", r.base + "h5/popularize/rule",
                "amount", count * 5.0, "inviteCount", count, "orderCount", 0, "sharedCount", 0,
                "records", new JsonArray(),
                "popularize", J.obj("noCount", 0, "firstCount", count, "secondCount", 0,
                        "IsPopalarize", J.bool(m.data, "isPromoter"), "allCount", count)));
    }

    /** A member's feedback list, newest first, a page of it. */
    private JsonObject feedbackPage(Views v, Store.Member m, int start, int limit) {
        JsonArray all = J.array(m.data, "feedbacks"), items = new JsonArray();
        for (int i = all.size() - 1 - start; i >= 0 && i >= all.size() - start - limit; i--) {
            JsonObject f = all.get(i).getAsJsonObject();
            items.add(J.obj("Id", J.str(f, "Id", ""), "Nickname", J.str(m.data, "nickname", ""), "AvatarUrl", v.img(J.str(m.data, "avatarUrl", "")),
                    "FeedBackContent", J.str(f, "content", ""), "DateCreated", J.str(f, "DateCreated", "")));
        }
        return J.obj("start", start, "limit", limit, "total", all.size(), "pages", (all.size() + limit - 1) / Math.max(limit, 1), "items", items);
    }

    /** Adds the member's text (when any) and each sent photo as replies of one feedback item. */
    private void addReplies(JsonArray replies, Store.Member m, int type, String text, Req r) {
        if (!text.isEmpty()) replies.add(J.obj("Type", type, "ReplyContent", text, "ReplyImage", "", "date", Store.now()));
        for (byte[] file : r.files) {
            String path = "img/feedback/" + m.id() + "_" + store.uploads.size() + ".png";
            store.uploads.put("/" + path, file);
            replies.add(J.obj("Type", type, "ReplyContent", "", "ReplyImage", path, "date", Store.now()));
        }
    }

    /** The products sold at the branches of one delivery site (the staff market survey). */
    private List<JsonObject> marketProducts(int site) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : store.products.values()) {
            for (JsonElement s : J.array(store.seed, "stores")) {
                for (JsonElement b : J.array(s.getAsJsonObject(), "branches")) {
                    if (J.integer(b.getAsJsonObject(), "deliverSiteId", 0) == site && !out.contains(p)
                            && J.array(p, "branchIds").contains(b.getAsJsonObject().get("id"))) out.add(p);
                }
            }
        }
        return out;
    }

    private JsonArray sellTypes() {
        return J.array(J.object(store.seed, "marketResearch"), "sellTypes");
    }

    private int countStatus(Store.Member m, int status) {
        int n = 0;
        for (JsonObject o : m.orders) if (J.integer(o, "status", -1) == status) n++;
        return n;
    }

    private JsonObject orderCounts(Store.Member m) {
        JsonObject o = new JsonObject();
        for (int s = 0; s <= 3; s++) o.addProperty(String.valueOf(s), String.valueOf(countStatus(m, s)));
        return o;
    }

    // ----- addresses ----------------------------------------------------------------------------

    private JsonArray addressList(Views v, Store.Member m) {
        JsonArray out = new JsonArray();
        for (JsonElement e : m.addresses()) out.add(v.address(e.getAsJsonObject()));
        return out;
    }

    /** Group 0 holds the addresses inside a delivery area, group 1 those outside. */
    private Resp addressGroups(Req r, Views v, Store.Member m) {
        JsonArray in = new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : m.addresses()) {
            JsonObject a = e.getAsJsonObject();
            (store.addressSite(a) > 0 ? in : out).add(v.address(a));
        }
        return ok(J.arr(J.obj("id", 0, "name", "可配送地址", "items", in),
                J.obj("id", 1, "name", "超出配送范围", "items", out)));
    }

    private Resp defaultAddress(Req r, Views v, Store.Member m) {
        JsonObject a = store.defaultAddress(m);
        if (a == null) return fail(-1, "请先添加收货地址"); // EditAddress clears the kept location on -1
        int site = store.addressSite(a);
        JsonObject branch = branchOf(site);
        JsonObject d = v.address(a);
        double freeAt = J.num(store.site, "freeFreightAmount", 0);
        d.addProperty("canself", branch == null ? 0 : 1);
        d.addProperty("freightFree", "满 " + J.money2(freeAt) + " 元免运费");
        d.addProperty("outAreaTips", site > 0 ? "" : "该地址超出配送范围");
        d.addProperty("selfdlvname", J.str(branch, "name", ""));
        d.addProperty("selfdlvaddress", J.str(branch, "address", ""));
        d.addProperty("selfdlvlatitude", J.num(branch, "lat", 0));
        d.addProperty("selfdlvlongitude", J.num(branch, "lng", 0));
        d.addProperty("selfdistance", branch == null ? "" : distanceText(J.num(a, "latitude", 0), J.num(a, "longitude", 0),
                J.num(branch, "lat", 0), J.num(branch, "lng", 0)));
        return ok(d);
    }

    private JsonObject branchOf(int site) {
        for (JsonElement s : J.array(store.seed, "stores")) {
            for (JsonElement b : J.array(s.getAsJsonObject(), "branches")) {
                if (J.integer(b.getAsJsonObject(), "deliverSiteId", -1) == site) return b.getAsJsonObject();
            }
        }
        return null;
    }

    static String distanceText(double lat1, double lng1, double lat2, double lng2) {
        double meters = meters(lat1, lng1, lat2, lng2);
        return meters < 1000 ? Math.round(meters) + "m" : J.money2(meters / 1000).replaceAll("0$", "") + "km";
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Resp saveAddress(Req r, Store.Member m, boolean create) {
        int id = r.getInt("id", -1);
        JsonObject a = create && id <= 0 ? null : store.address(m, id);
        if (!create && a == null) return fail(1, "地址不存在");
        String cnee = r.get("cnee").trim();
        String phone = r.any("cneeMobilePhone", "cnee_mobilephone").trim();
        if (cnee.isEmpty()) return fail(1, "请填写收货人");
        if (!phone.matches("1\\d{10}")) return fail(1, "请填写正确的手机号");
        boolean isNew = a == null;
        if (isNew) {
            a = J.obj("id", store.newAddressId(), "isdefault", m.addresses().size() == 0);
            m.addresses().add(a);
        }
        String oldName = J.str(a, "name", "");
        a.addProperty("name", r.get("name"));
        a.addProperty("cnee", cnee);
        a.addProperty("cnee_mobilephone", phone);
        a.addProperty("province", r.get("province"));
        a.addProperty("city", r.get("city"));
        if (!a.has("area")) a.addProperty("area", "");
        a.addProperty("address", r.get("address"));
        a.addProperty("latitude", r.getDouble("latitude", 0));
        a.addProperty("longitude", r.getDouble("longitude", 0));
        boolean refresh = J.bool(a, "isdefault") && !oldName.equals(r.get("name"));
        return ok("保存成功", J.obj("id", J.integer(a, "id", 0), "isRefreshAddressName", refresh,
                "deliverSiteId", String.valueOf(store.addressSite(a))));
    }

    // ----- order confirmation and orders ---------------------------------------------------------

    /** Coupons of the member that the goods amount meets (and the goods' categories allow). */
    private double couponAmount(Store.Member m, List<Integer> couponIds, double goods, boolean freight) {
        double sum = 0;
        for (JsonObject c : store.memberCoupons(m)) {
            if (!couponIds.contains(J.integer(c, "id", 0)) || J.bool(c, "freight") != freight) continue;
            if (goods >= J.num(c, "condition", 0)) sum += J.num(c, "amount", 0);
        }
        return sum;
    }

    private Resp settlement(Req r, Views v, Store.Member m) {
        JsonObject body = r.json == null ? new JsonObject() : r.json;
        JsonObject cart = v.cart(m, Store.intList(J.str(body, "removeIds", "")));
        double goods = J.num(cart, "realAmount", 0);
        double freight = J.num(cart, "freight", 0);
        boolean selfPickup = J.integer(body, "selfflg", 0) == 1;
        if (selfPickup) freight = 0;
        double coupon = Math.min(goods, couponAmount(m, Store.intList(J.str(body, "couponIds", "")), goods, false));
        List<Integer> freightIds = Store.intList(J.str(body, "freightCouponIds", ""));
        // the freight-coupon switch, with none picked, takes the member's first freight coupon that the goods meet
        for (JsonObject c : J.bool(body, "toggleFreightCoupon") ? store.memberCoupons(m) : new ArrayList<JsonObject>()) {
            if (freightIds.isEmpty() && J.bool(c, "freight") && goods >= J.num(c, "condition", 0)) freightIds.add(J.integer(c, "id", 0));
        }
        double freightCoupon = Math.min(freight, couponAmount(m, freightIds, goods, true));
        double due = goods - coupon + freight - freightCoupon;
        boolean useBalance = J.bool(body, "toggleBalance");
        boolean useGift = J.bool(body, "toggleGiftCard");
        double gift = useGift ? Math.min(m.giftBalance(), due) : 0;
        double balance = useBalance ? Math.min(m.balance(), due - gift) : 0;
        double amount = due - gift - balance;
        double waived = goods > 0 ? J.num(store.site, "freightFee", 0) - freight : 0; // the freight not charged (struck beside 运费)
        return ok(J.obj("amount", J.money2(amount), "oriamount", J.money2(goods),
                "balance", J.money2(m.balance()), "balance_default", useBalance, "balance_diff", J.money2(balance),
                "balance_display", m.balance() > 0, "balance_enabled", m.balance() > 0,
                "giftBalance", J.money2(m.giftBalance()), "giftbalance_default", useGift, "giftbalance_diff", J.money2(gift),
                "giftbalance_display", m.giftBalance() > 0, "giftbalance_enabled", m.giftBalance() > 0,
                "couponAmount", J.money2(coupon), "discountFee", waived > 0 ? J.money2(waived) : "",
                "feedisplay", freight > 0 ? 1 : 0, "totalFreightFee", J.money2(freight),
                "freightCouponFee", J.money2(freightCoupon), "freightCouponId", freightCoupon > 0 ? freightIds.get(0) : 0,
                "freightCoupon_default", freightCoupon > 0, "freightCoupon_display", freight > 0, "freightCoupon_enabled", freight > 0,
                "vipCheap", "0.00"));
    }

    /** The plain goods' days (DatePickDialog, and the package window's page of plain goods): today and tomorrow. */
    private JsonArray plainTimes(boolean selfPickup) {
        JsonArray times = packageTimes(selfPickup);
        JsonArray dates = J.array(times.get(0).getAsJsonObject(), "deliverTimeDates");
        while (dates.size() > 2) dates.remove(2);
        return times;
    }

    /**
     * Delivery days (today and the next two) with the configured time slots, for a package; for
     * self-pickup the site's pickup days, each with the service hours as its one slot.
     */
    private JsonArray packageTimes(boolean selfPickup) {
        JsonArray dates = new JsonArray();
        java.util.Calendar c = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT);
        String[] names = {"今天", "明天", "后天"};
        JsonArray slots = selfPickup ? J.arr(J.obj("detime", J.str(store.site, "serviceTime", ""), "dedesc", "到店自提"))
                : J.array(store.site, "deliverTimers");
        int days = selfPickup ? J.integer(store.site, "pickupDays", 3) : 3;
        for (int d = 0; d < days; d++) {
            JsonArray times = new JsonArray();
            for (JsonElement t : slots) {
                String slot = J.str(t.getAsJsonObject(), "detime", "");
                boolean past = d == 0 && slot.length() >= 5
                        && Integer.parseInt(slot.substring(0, 2)) <= c.get(java.util.Calendar.HOUR_OF_DAY);
                times.add(J.obj("stime", slot.replace("-", " - "), "desc", past ? "已截单" : J.str(t.getAsJsonObject(), "dedesc", ""),
                        "tips", "", "isfull", past, "day", day.format(c.getTime()),
                        "selected", false, "today", d == 0));
            }
            dates.add(J.obj("name", d < names.length ? names[d] : day.format(c.getTime()), "date", day.format(c.getTime()),
                    "selected", d == 1, "times", times));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return J.arr(J.obj("id", 1, "name", selfPickup ? "自提商品" : "配送商品", "deliverTimeDates", dates));
    }

    private JsonObject couponView(JsonObject c, boolean canUse, boolean selected) {
        double amount = J.num(c, "amount", 0);
        return J.obj("id", J.integer(c, "id", 0), "name", J.str(c, "name", ""), "amount", amount,
                "amount_scale", J.money2(amount), "condition", "满 " + J.money2(J.num(c, "condition", 0)) + " 元可用",
                "summary", J.str(c, "summary", ""), "remark", J.str(c, "summary", ""),
                "startdate", J.str(c, "startdate", ""), "enddate", J.str(c, "enddate", ""),
                "expireddate", J.str(c, "enddate", ""), "days", 30, "dayTips", "",
                "discountId", "", "isCommonUse", J.array(c, "cateIds").size() == 0, "limitIntro", J.str(c, "summary", ""),
                "canUsed", canUse ? 1 : 0, "isSelect", selected, "select", selected,
                "intros", new JsonArray(), "cateIds", J.array(c, "cateIds"), "shopIds", J.array(c, "shopIds"));
    }

    private JsonObject couponLists(Views v, Store.Member m, List<Integer> chosen, boolean freight) {
        return couponLists(m, chosen, freight, J.num(v.cart(m, Collections.emptyList()), "realAmount", 0));
    }

    private JsonObject couponLists(Store.Member m, List<Integer> chosen, boolean freight, double goods) {
        JsonArray can = new JsonArray();
        JsonArray cant = new JsonArray();
        double cheap = 0;
        for (JsonObject c : store.memberCoupons(m)) {
            if (J.bool(c, "freight") != freight) continue;
            boolean usable = goods >= J.num(c, "condition", 0);
            boolean sel = usable && chosen.contains(J.integer(c, "id", 0));
            if (sel) cheap += J.num(c, "amount", 0);
            (usable ? can : cant).add(couponView(c, usable, sel));
        }
        return J.obj("can", can, "cant", cant, "sumCheapAmount", cheap);
    }

    private Resp orderCoupons(Req r, Views v, Store.Member m) {
        return ok(couponLists(v, m, Store.intList(r.get("couponIds")), false));
    }

    private Resp freightCoupons(Req r, Views v, Store.Member m) {
        return ok(couponLists(v, m, Store.intList(r.get("couponIds")), true));
    }

    /**
     * ORDERS: the form field "json" is the app's OrderModel. The goods come from its shops (or the
     * selected cart lines), priced by the store; coupons, balance and gift-card balance are taken
     * off; stock is taken and the lines leave the cart. A fully covered order is paid at once.
     */
    Resp submitOrder(Req r, Views v, Store.Member m) {
        JsonObject model = r.get("json").trim().startsWith("{")
                ? JsonParser.parseString(r.get("json")).getAsJsonObject() : new JsonObject();
        boolean vmc = r.getBool("isvmc");
        List<int[]> lines = new ArrayList<>(); // productId, quantity, scid
        for (JsonElement e : J.array(model, "shops")) {
            JsonObject s = e.getAsJsonObject();
            lines.add(new int[]{J.integer(s, "id", 0), J.integer(s, "quantity", 0), Store.parseInt(J.str(s, "scid", ""), 0)});
        }
        if (vmc && J.integer(model, "productId", 0) > 0) {
            lines.add(new int[]{J.integer(model, "productId", 0), J.integer(model, "quantity", 0), 0});
        }
        JsonObject machine = vmc ? nearestMachine(m) : null;
        if (lines.isEmpty()) { // the selected cart lines, a sold-out one answered with -2 below unless set aside
            for (Store.CartLine l : m.cart) {
                if (l.selected && !Store.intList(J.join(J.array(m.data, "setAside"))).contains(l.scid)) lines.add(new int[]{l.productId, l.quantity, l.scid});
            }
        }
        if (lines.isEmpty()) return fail(1, "请选择要购买的商品");
        JsonObject addr = store.address(m, J.integer(model, "address_id", 0));
        boolean selfPickup = J.integer(model, "selfflg", 0) == 1 || J.integer(model, "deliver_mode", 0) == 1;
        if (addr == null && !vmc && !selfPickup) addr = store.defaultAddress(m);
        if (addr == null && !vmc && !selfPickup) return fail(1, "请选择收货地址");
        JsonArray items = new JsonArray();
        double goods = 0, original = 0, fullBase = 0;
        JsonObject full = store.fullCut(m);
        List<Integer> fullIds = new ArrayList<>();
        if (full != null) for (JsonElement e : J.array(full, "productIds")) fullIds.add(e.getAsInt());
        List<Integer> scids = new ArrayList<>();
        for (int[] l : lines) {
            JsonObject p = store.product(l[0]);
            if (p == null) return fail(1, "有商品已下架");
            if (l[1] <= 0) continue;
            if (store.stock(p) < l[1]) return new Resp(-2, J.str(p, "name", "") + " 库存不足",
                    J.obj("scids", String.valueOf(l[2])));
            if (machine != null && J.integer(slot(machine, l[0]), "stock", 0) < l[1]) return fail(1, J.str(p, "name", "") + " 售货机库存不足");
            Store.CartLine cartLine = store.cartLine(m, l[2]);
            double price = cartLine == null ? store.unitPrice(p) : store.linePrice(cartLine, p);
            double amount = price * l[1];
            goods += amount;
            original += J.num(p, "originalPrice", price) * l[1];
            if (fullIds.contains(l[0])) fullBase += amount;
            items.add(J.obj("detailId", store.newDetailId(), "productId", l[0], "name", J.str(p, "name", ""),
                    "price", price, "originalPrice", J.num(p, "originalPrice", price), "quantity", l[1],
                    "amount", amount, "unit", J.str(p, "unit", ""), "specification", J.str(p, "specification", ""),
                    "machiningTags", cartLine == null ? "" : cartLine.machiningTags, "psid", cartLine == null ? 0 : cartLine.psid,
                    "swapOf", cartLine == null ? 0 : cartLine.swapOf));
            if (l[2] > 0) scids.add(l[2]);
        }
        if (items.size() == 0) return fail(1, "请选择要购买的商品");
        double cheap = full != null && fullBase >= J.num(full, "requireAmount", 0) ? J.num(full, "cutAmount", 0) : 0;
        double afterDiscount = goods - cheap;
        double freeAt = J.num(store.site, "freeFreightAmount", 0);
        double freight = vmc || selfPickup || afterDiscount >= freeAt ? 0 : J.num(store.site, "freightFee", 0);
        List<Integer> couponIds = Store.intList(J.str(model, "couponIds", ""));
        List<Integer> freightCouponIds = Store.intList(J.str(model, "freightCouponIds", ""));
        double coupon = Math.min(afterDiscount, couponAmount(m, couponIds, afterDiscount, false));
        double freightCoupon = Math.min(freight, couponAmount(m, freightCouponIds, afterDiscount, true));
        double points = Math.min(Math.max(0, J.num(model, "integralAmount", 0)), afterDiscount - coupon); // belsatec's points, as money
        double due = afterDiscount - coupon - points + freight - freightCoupon;
        double gift = Math.min(Math.max(0, J.num(model, "giftcardbalance", 0)), Math.min(m.giftBalance(), due));
        double balance = Math.min(Math.max(0, J.num(model, "balance", 0)), Math.min(m.balance(), due - gift));
        double payable = J.money(due - gift - balance);
        // balance or gift card is spent only with the member's pay password (its MD5, from VerPswDialog)
        if (balance + gift > 0 && !m.data.has("payPassword")) return fail(-1001, "请先设置支付密码");
        if (balance + gift > 0 && !J.str(m.data, "payPassword", "").equalsIgnoreCase(J.str(model, "safePassword", ""))) return fail(-1000, "请输入支付密码");

        // take effect: stock, cart, coupons, balances
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            JsonObject p = store.product(J.integer(it, "productId", 0));
            int q = J.integer(it, "quantity", 0);
            p.addProperty("stock", store.stock(p) - q);
            p.addProperty("sold", J.integer(p, "sold", 0) + q);
            if (store.isLimited(p)) p.addProperty("limitStock", Math.max(0, J.integer(p, "limitStock", 0) - q));
            JsonObject slot = machine == null ? null : slot(machine, J.integer(it, "productId", 0));
            if (slot != null) slot.addProperty("stock", J.integer(slot, "stock", 0) - q);
        }
        m.cart.removeIf(l -> scids.contains(l.scid));
        m.data.remove("setAside");
        List<Integer> spent = usedCouponsOf(m, couponIds, freightCouponIds);
        m.usedCoupons.addAll(spent);
        m.data.addProperty("balance", J.money(m.balance() - balance));
        m.data.addProperty("giftBalance", J.money(m.giftBalance() - gift));

        int id = store.newOrderId();
        // in ComfirmOrder's package mode the slot and remark come as the first of deliverTimes
        JsonObject slot = J.str(model, "deliver_fromtime", "").isEmpty() && J.array(model, "deliverTimes").size() > 0
                ? J.array(model, "deliverTimes").get(0).getAsJsonObject() : model;
        String delivery = J.str(slot, "deliver_fromtime", "").isEmpty() ? v.receiveTime()
                : (J.str(slot, "deliver_fromtime", "") + " - " + J.str(slot, "deliver_totime", "")).replace('/', '-'); // DatePickDialog's days come as yyyy/MM/dd
        JsonObject asked = J.object(model, "invoice"); // as Invoice saved it: companyname, taxid, detail 1 itemised / 2 by category
        JsonObject order = J.obj("id", id, "orderNo", "T" + System.currentTimeMillis() + id, "tradeNo", "",
                "status", payable <= 0 ? 1 : 0, "datecreated", Store.now(), "items", items,
                "goodsAmount", goods, "originalAmount", original, "discountAmount", J.money(original - goods + cheap + coupon + points + freightCoupon),
                "couponAmount", coupon, "freight", freight, "balance", balance, "giftcardbalance", gift,
                "amount", payable, "delivery", delivery, "content", J.str(model, "content", "").isEmpty() ? J.str(slot, "packageremark", "") : J.str(model, "content", ""),
                "invoice", J.obj("taxid", J.str(asked, "taxid", ""), "status", asked.size() == 0 ? 0 : 1, "invoiceurls", new JsonArray(), "companyname",
                        J.str(asked, "companyname", ""), "propertyname", asked.size() == 0 ? "" : J.integer(asked, "detail", 1) == 2 ? "商品类别" : "商品明细"),
                "address", addr == null ? new JsonObject() : addr.deepCopy(), "selfflg", selfPickup ? 1 : 0,
                "isVmc", vmc, "couponIds", J.arr(spent), "pickUpCode", selfPickup ? store.pickUpCode() : "");
        m.orders.add(0, order);
        splitByPackage(m, model, order);
        JsonObject a = J.object(order, "address");
        JsonObject addrView = J.obj("name", J.str(a, "name", ""), "cnee", J.str(a, "cnee", ""),
                "cneeMobilePhone", J.str(a, "cnee_mobilephone", ""), "address", J.str(a, "address", ""));
        JsonObject data = J.obj("orderid", id, "id", id, "amount", payable, "delivery", delivery,
                "address", addrView, "scids", J.join(J.arr(scids)));
        return payable <= 0 ? new Resp(1, "支付成功", data) : ok("下单成功", data);
    }

    /**
     * ComfirmOrder's lines of more than one package: one order a package, under the first one's id as their
     * orderMasterId, with its own slot and remark; the order's discounts (but the price cuts, which stay with their
     * goods), freight, balances and amount are shared in proportion to each package's goods (the last takes the rest).
     */
    private void splitByPackage(Store.Member m, JsonObject model, JsonObject order) {
        java.util.TreeMap<Integer, JsonArray> packs = new java.util.TreeMap<>();
        for (JsonElement e : J.array(order, "items")) packs.computeIfAbsent(packageOf(order, e.getAsJsonObject()), k -> new JsonArray()).add(e);
        if (packs.size() < 2 || J.array(model, "deliverTimes").size() == 0) return;
        m.orders.remove(order);
        JsonObject left = order.deepCopy();
        int n = 0;
        for (java.util.Map.Entry<Integer, JsonArray> pk : packs.entrySet()) {
            JsonObject o = order.deepCopy();
            int id = n++ == 0 ? J.integer(order, "id", 0) : store.newOrderId();
            double goods = 0, original = 0;
            for (JsonElement e : pk.getValue()) {
                goods += J.num(e.getAsJsonObject(), "amount", 0);
                original += J.num(e.getAsJsonObject(), "originalPrice", 0) * J.integer(e.getAsJsonObject(), "quantity", 0);
            }
            for (String k : new String[]{"discountAmount", "couponAmount", "freight", "balance", "giftcardbalance", "amount"}) {
                boolean cut = k.equals("discountAmount"); // the package's own price cuts, and its share of the rest
                double cuts = cut ? J.num(order, "originalAmount", 0) - J.num(order, "goodsAmount", 0) : 0;
                double part = J.money(n == packs.size() ? J.num(left, k, 0)
                        : (J.num(order, k, 0) - cuts) * goods / J.num(order, "goodsAmount", 1) + (cut ? original - goods : 0));
                o.addProperty(k, part);
                left.addProperty(k, J.num(left, k, 0) - part);
            }
            for (JsonElement e : J.array(model, "deliverTimes")) {
                JsonObject t = e.getAsJsonObject();
                if (J.integer(t, "packageid", 0) != pk.getKey() || J.str(t, "deliver_fromtime", "").isEmpty()) continue;
                o.addProperty("delivery", J.str(t, "deliver_fromtime", "") + " - " + J.str(t, "deliver_totime", ""));
                if (J.str(model, "content", "").isEmpty()) o.addProperty("content", J.str(t, "packageremark", ""));
            }
            o.addProperty("id", id);
            o.addProperty("orderNo", "T" + System.currentTimeMillis() + id);
            o.add("items", pk.getValue());
            o.addProperty("goodsAmount", goods);
            o.addProperty("originalAmount", original);
            o.addProperty("orderMasterId", J.integer(order, "id", 0));
            m.orders.add(0, o);
        }
    }

    /** An order line's package as the confirmation files it: a 换购 line goes with the first of its trade-in's goods (their additionals). */
    private int packageOf(JsonObject order, JsonObject item) {
        int swapOf = J.integer(item, "swapOf", 0);
        for (JsonElement e : J.array(order, "items")) {
            int id = J.integer(e.getAsJsonObject(), "productId", 0);
            if (swapOf > 0 && J.integer(store.swapDiscountOf(id, false), "id", 0) == swapOf) return Store.packageId(store.product(id));
        }
        return Store.packageId(store.product(J.integer(item, "productId", 0)));
    }

    /** IS_HAS_COMBINE_PAYMENT / CANCEL_COMBINE_PAYMENT: the order's sub-orders under its orderMasterId (code 1), or code 0. */
    private Resp combined(Store.Member m, int orderid) {
        JsonObject o = store.order(m, orderid);
        if (o == null) return fail(-1, "订单不存在");
        int master = J.integer(o, "orderMasterId", 0);
        JsonArray subs = new JsonArray();
        double sum = 0;
        for (JsonObject s : m.orders) {
            if (master == 0 || J.integer(s, "orderMasterId", 0) != master) continue;
            int count = 0;
            for (JsonElement e : J.array(s, "items")) count += J.integer(e.getAsJsonObject(), "quantity", 0);
            subs.add(J.obj("amount", J.num(s, "amount", 0), "orderNo", J.str(s, "orderNo", ""), "productCount", count));
            sum += J.num(s, "amount", 0);
        }
        return subs.size() < 2 ? ok("") : new Resp(1, "", J.obj("amount", J.money(sum), "orderMasterId", master, "subOrders", subs));
    }

    private JsonObject awardCode(String encryption) {
        for (JsonElement e : J.array(store.seed, "awardCodes")) {
            if (J.str(e.getAsJsonObject(), "encryption", "").equals(encryption)) return e.getAsJsonObject();
        }
        return null;
    }

    /** What a pay code's or mini-program order's amount comes to with the coupons, balance and gift card asked for. */
    private Resp payCodeDeductions(Req r, Store.Member m, double amount) {
        double due = amount - Math.min(amount, couponAmount(m, Store.intList(r.get("couponIds")), amount, false));
        double gift = r.getBool("toggleGiftCard") ? Math.min(m.giftBalance(), due) : 0;
        double balance = r.getBool("toggleBalance") ? Math.min(m.balance(), due - gift) : 0;
        return ok(J.obj("amount", J.money2(due - gift - balance), "couponAmount", J.money2(amount - due),
                "balance", J.money2(m.balance()), "balance_default", balance > 0, "balance_diff", J.money2(balance),
                "balance_display", m.balance() > 0, "balance_enabled", m.balance() > 0,
                "giftBalance", J.money2(m.giftBalance()), "giftbalance_default", gift > 0, "giftbalance_diff", J.money2(gift),
                "giftbalance_display", m.giftBalance() > 0, "giftbalance_enabled", m.giftBalance() > 0));
    }

    /** The store's offline order that a cashier's pay code names, or null. */
    private JsonObject offlineCode(String orderno, int dsid) {
        for (JsonElement e : J.array(store.seed, "offlineOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (J.str(o, "orderno", "").equals(orderno) && J.integer(o, "dsid", 0) == dsid) return o;
        }
        return null;
    }

    /**
     * OFFLINE_ORDERS: the form field "json" is the app's OrderModel2 for a scanned pay code. The amount is
     * the store's offline order's; coupons, balance and gift-card balance come off it. Fully covered is paid.
     */
    private Resp submitOfflineOrder(Req r, Store.Member m, boolean mini) {
        JsonObject model = JsonParser.parseString(r.get("json")).getAsJsonObject();
        JsonObject code = mini ? J.obj("orderno", "M" + System.currentTimeMillis(), "store", "小程序订单", "amount",
                Store.parseDouble(J.str(model, "amount", ""), 0)) : offlineCode(J.str(model, "orderno", ""), J.integer(model, "dsid", -1));
        if (code == null) return fail(1, "付款码无效");
        double amount = J.num(code, "amount", 0);
        List<Integer> couponIds = Store.intList(J.str(model, "couponIds", ""));
        double coupon = Math.min(amount, couponAmount(m, couponIds, amount, false));
        double gift = Math.min(Math.max(0, J.num(model, "giftcardbalance", 0)), Math.min(m.giftBalance(), amount - coupon));
        double balance = Math.min(Math.max(0, J.num(model, "balance", 0)), Math.min(m.balance(), amount - coupon - gift));
        double payable = J.money(amount - coupon - gift - balance);
        // balance or gift card is spent only with the member's pay password, as in submitOrder
        if (balance + gift > 0 && !m.data.has("payPassword")) return fail(-1001, "请先设置支付密码");
        if (balance + gift > 0 && !J.str(m.data, "payPassword", "").equalsIgnoreCase(J.str(model, "safePassword", ""))) return fail(-1000, "请输入支付密码");
        List<Integer> spent = usedCouponsOf(m, couponIds, Collections.emptyList());
        m.usedCoupons.addAll(spent);
        m.data.addProperty("balance", J.money(m.balance() - balance));
        m.data.addProperty("giftBalance", J.money(m.giftBalance() - gift));
        int id = store.newOrderId();
        JsonObject addr = J.obj("name", J.str(code, "store", ""), "cnee", "", "cnee_mobilephone", "", "address", J.str(code, "address", ""));
        m.orders.add(0, J.obj("id", id, "orderNo", J.str(code, "orderno", ""), "tradeNo", "", "status", payable <= 0 ? 1 : 0,
                "datecreated", Store.now(), "items", new JsonArray(), "goodsAmount", amount, "originalAmount", amount,
                "discountAmount", coupon, "couponAmount", coupon, "freight", 0, "balance", balance, "giftcardbalance", gift,
                "amount", payable, "delivery", "", "content", J.str(model, "content", ""), "address", addr, "selfflg", 1,
                "isVmc", false, "couponIds", J.arr(spent), "pickUpCode", ""));
        JsonObject data = J.obj("orderid", id, "id", id, "amount", payable, "delivery", "", "address", J.obj("name",
                J.str(addr, "name", ""), "cnee", "", "cneeMobilePhone", "", "address", J.str(addr, "address", "")));
        return payable <= 0 ? new Resp(1, "支付成功", data) : ok("下单成功", data);
    }

    private List<Integer> usedCouponsOf(Store.Member m, List<Integer> couponIds, List<Integer> freightCouponIds) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject c : store.memberCoupons(m)) {
            int cid = J.integer(c, "id", 0);
            if (couponIds.contains(cid) || freightCouponIds.contains(cid)) out.add(cid);
        }
        return out;
    }

    private JsonObject orderPage(Views v, Store.Member m, int status, String keyword, int start, int limit) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : m.orders) {
            if (status >= 0 && status != 9 && J.integer(o, "status", -1) != status) continue;
            if (keyword != null && !keyword.isEmpty()) {
                boolean hit = J.str(o, "orderNo", "").contains(keyword);
                for (JsonElement it : J.array(o, "items")) {
                    if (J.str(it.getAsJsonObject(), "name", "").contains(keyword)) hit = true;
                }
                if (!hit) continue;
            }
            list.add(o);
        }
        if (limit <= 0) limit = 8;
        int from = offset(start, limit);
        JsonArray rows = new JsonArray();
        for (int i = from; i < list.size() && rows.size() < limit; i++) rows.add(v.orderRow(list.get(i)));
        return J.obj("start", from, "limit", limit, "total", list.size(), "rows", rows);
    }

    private Resp orderDetail(Req r, Views v, Store.Member m) {
        JsonObject o = store.order(m, r.getInt("orderid", r.getInt("orderId", r.getInt("id", -1))));
        if (o == null) return fail(1, "订单不存在");
        JsonObject d = v.orderRow(o);
        int status = J.integer(o, "status", 0);
        for (JsonElement e : J.array(d, "shops")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("cancelStatus", 0);
            s.addProperty("cancelAmount", 0.0);
            s.addProperty("cancelStatusString", "");
            s.addProperty("refundQuantity", 0);
            s.addProperty("canRefund", status == 1 || status == 3);
            s.addProperty("diffStatus", 0);
            s.addProperty("showDiffAmount", false);
            s.addProperty("refundStatus", refundStatus(m, J.integer(s, "orderdetailid", 0), status));
            s.addProperty("isRefund", 0);
            s.addProperty("tag", "");
        }
        JsonArray steps = new JsonArray();
        for (int s = 0; s <= Math.min(status, 3); s++) {
            steps.add(J.obj("datestr", J.str(o, "datecreated", "").split(" ")[0], "timestr",
                    J.str(o, "datecreated", "").contains(" ") ? J.str(o, "datecreated", "").split(" ")[1] : "",
                    "currentstatus", s == status ? 1 : 0, "statusDetail", Views.statusName(s)));
        }
        d.addProperty("id", String.valueOf(J.integer(o, "id", 0)));
        d.addProperty("orderId", J.str(o, "orderNo", ""));
        d.addProperty("outTradeNo", "");
        d.addProperty("content", J.str(o, "content", ""));
        d.addProperty("remark", J.str(o, "content", ""));
        d.addProperty("SelfFlg", J.integer(o, "selfflg", 0));
        double left = 0;
        for (JsonElement e : J.array(o, "items")) left += J.num(e.getAsJsonObject(), "price", 0) * refundable(e.getAsJsonObject());
        d.addProperty("refundAmount", J.money(left));
        d.addProperty("giftcardbalance", J.num(o, "giftcardbalance", 0));
        d.addProperty("balance", J.num(o, "balance", 0));
        d.addProperty("deliveryFee", J.num(o, "freight", 0));
        d.addProperty("showMap", status == 2 ? 1 : 0);
        d.addProperty("PickUpCode", J.str(o, "pickUpCode", ""));
        d.addProperty("descriptionTitle", Views.statusName(status));
        d.addProperty("descriptionClose", status == 0 ? "订单待支付，30 分钟内未支付将自动取消" : "");
        d.addProperty("orderStatusImg", v.img("img/order/status_" + status + ".png"));
        d.addProperty("canRefundAll", status == 0 || status == 1 && left > 0);
        // the name of the pay method that paid it (the app adds 支付): the one it records, the balance where nothing was left to pay
        int paidBy = J.integer(o, "payType", J.num(o, "amount", 0) <= 0 ? PAY_BALANCE : -1);
        String payName = "";
        for (JsonElement e : J.array(store.seed, "payMethods")) if (J.integer(e.getAsJsonObject(), "payType", -2) == paidBy) payName = J.str(e.getAsJsonObject(), "name", "");
        d.addProperty("paytype", payName);
        // the invoice asked for with the order (status 1 may be applied for once done, 2 being made, 3 made, with its images)
        JsonObject invoice = o.has("invoice") ? J.object(o, "invoice").deepCopy()
                : J.obj("taxid", "", "status", 0, "invoiceurls", new JsonArray(), "companyname", "", "propertyname", "");
        JsonArray urls = new JsonArray();
        for (JsonElement u : J.array(invoice, "invoiceurls")) urls.add(v.img(u.getAsString()));
        invoice.add("invoiceurls", urls);
        d.add("invoice", invoice);
        d.add("sessionCodes", new JsonArray());
        d.add("distributor", J.obj("mobileName", J.str(o, "courierPhone", "")));
        d.add("orderStausList", steps);
        d.add("delivery_tags", J.array(store.seed, "deliveryTags"));
        return ok(d);
    }

    /** The member's order line with that detail id, with its order: {order, line}; null when none. */
    static JsonObject[] orderLine(Store.Member m, int detailId) {
        for (JsonObject o : m.orders) {
            for (JsonElement e : J.array(o, "items")) {
                if (J.integer(e.getAsJsonObject(), "detailId", 0) == detailId) return new JsonObject[]{o, e.getAsJsonObject()};
            }
        }
        return null;
    }

    /** How many of a line may still be refunded: its quantity less what its refunds (but failed ones) take. */
    static int refundable(JsonObject line) {
        int n = J.integer(line, "quantity", 0);
        for (JsonElement e : J.array(line, "refunds")) {
            if (J.integer(e.getAsJsonObject(), "status", 0) != 4) n -= J.integer(e.getAsJsonObject(), "quantity", 0);
        }
        return n;
    }

    /** An order line's refund box: 1 with refunds (view them), 0 when a paid order's line may be refunded, else -1. */
    private static int refundStatus(Store.Member m, int detailId, int status) {
        JsonObject[] line = orderLine(m, detailId);
        if (line != null && J.array(line[1], "refunds").size() > 0) return 1;
        return status >= 1 && status <= 3 ? 0 : -1;
    }

    /**
     * SUPPORT_REFUNDS / ALL_REFUND_SUBMIT: a refund under review (status 0) of each line, of quantity (all
     * that is left when -1) at the line's price; the photos (mFile0, ...) are kept and listed with it.
     */
    private Resp refund(Req r, JsonObject o, List<JsonObject> lines, int quantity) {
        int status = J.integer(o, "status", -1);
        if (status < 1 || status > 3) return fail(1, "该订单不能退款");
        if (r.get("reason").isEmpty()) return fail(1, "请选择退款理由");
        if (lines.isEmpty()) return fail(1, "没有可退款的商品");
        for (JsonObject it : lines) {
            int n = quantity == -1 ? refundable(it) : quantity;
            if (n < 1 || n > refundable(it)) return fail(1, "退款数量不能超过可退数量" + refundable(it));
        }
        for (JsonObject it : lines) {
            int n = quantity == -1 ? refundable(it) : quantity;
            JsonObject f = addRefund(it, n, J.money(J.num(it, "price", 0) * n), r.get("reason"), r.get("remark"));
            for (int i = 0; i < r.files.size(); i++) {
                J.array(f, "images").add("img/refund/" + J.str(f, "no", "") + "_" + i + ".png");
                store.uploads.put("/img/refund/" + J.str(f, "no", "") + "_" + i + ".png", r.files.get(i));
            }
        }
        return ok("申请成功", "");
    }

    /** A refund under review (status 0) of an order line, named by its number; the belsatec after-sales share it. */
    static JsonObject addRefund(JsonObject line, int quantity, double amount, String reason, String remark) {
        if (!line.has("refunds")) line.add("refunds", new JsonArray());
        JsonObject f = J.obj("no", System.currentTimeMillis() + "" + J.integer(line, "detailId", 0), "quantity", quantity,
                "amount", amount, "reason", reason, "remark", remark, "status", 0, "dateCreated", Store.now(),
                "images", new JsonArray(), "logs", new JsonArray());
        line.getAsJsonArray("refunds").add(f);
        return f;
    }

    /** A review (score 1 good, 2 medium, 3 bad) of a product of the member's order, which its reviews and the member's list. */
    static JsonObject addReview(Store store, Store.Member m, JsonObject o, int productId, int score, String content, JsonArray images) {
        JsonArray reviews = J.array(store.seed, "reviews");
        String name = J.str(m.data, "nickname", m.phone());
        JsonObject c = J.obj("id", reviews.size() + 1, "productId", productId, "orderId", J.integer(o, "id", 0),
                "memberId", m.id(), "nickname", name.isEmpty() ? "" : name.charAt(0) + "***" + name.charAt(name.length() - 1),
                "avatarUrl", J.str(m.data, "avatarUrl", ""), "score", score, "scoreContent", score == 1 ? "满意" : score == 2 ? "一般" : "不满意",
                "content", content, "dateCreated", Store.now(), "replyContent", "", "images", images);
        reviews.add(c);
        return c;
    }

    /**
     * SUBMIT_EVALUATE: the form field "json" is the app's EvaluateModel; each product's thumb (1 up, 0, -1
     * down) becomes a review of it with the text and the photos (mFile0, ...), which its reviews and the
     * member's reviews then list.
     */
    private Resp evaluate(Req r, Views v, Store.Member m) {
        JsonObject e = JsonParser.parseString(r.get("json")).getAsJsonObject();
        JsonObject o = store.order(m, J.integer(e, "orderid", -1));
        if (o == null) return fail(1, "订单不存在");
        if (J.integer(o, "status", -1) != 3) return fail(1, "该订单不能评价");
        if (J.str(e, "content", "").isEmpty()) return fail(1, "评价内容不能为空");
        JsonArray images = new JsonArray();
        for (int i = 0; i < r.files.size(); i++) {
            images.add("img/review/" + J.integer(o, "id", 0) + "_" + i + ".png");
            store.uploads.put("/img/review/" + J.integer(o, "id", 0) + "_" + i + ".png", r.files.get(i));
        }
        for (JsonElement s : J.array(e, "shopscores")) {
            int score = J.integer(s.getAsJsonObject(), "score", 0);
            addReview(store, m, o, J.integer(s.getAsJsonObject(), "shopid", 0), score == 1 ? 1 : score == 0 ? 2 : 3, J.str(e, "content", ""), images);
        }
        o.add("evaluation", e);
        o.addProperty("status", 4);
        return ok("评价成功", "");
    }

    /** The vending machine nearest the member's default address (the first one without). */
    private JsonObject nearestMachine(Store.Member m) {
        JsonArray all = J.array(store.seed, "vendingMachines");
        if (all.size() == 0) return new JsonObject();
        JsonObject a = m == null ? null : store.defaultAddress(m);
        JsonObject best = all.get(0).getAsJsonObject();
        if (a == null) return best;
        double bestD = Double.MAX_VALUE;
        for (JsonElement e : all) {
            JsonObject x = e.getAsJsonObject();
            double d = Math.hypot(J.num(x, "lat", 0) - J.num(a, "latitude", 0), J.num(x, "lng", 0) - J.num(a, "longitude", 0));
            if (d < bestD) {
                bestD = d;
                best = x;
            }
        }
        return best;
    }

    /** The machine's slot of a product ({} when the machine has none). */
    private static JsonObject slot(JsonObject machine, int productId) {
        for (JsonElement e : J.array(machine, "products")) {
            if (J.integer(e.getAsJsonObject(), "productId", 0) == productId) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    private Resp messageTypes(Req r, Views v, Store.Member m) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.array(store.seed, "messageTypes")) {
            JsonObject t = e.getAsJsonObject();
            int type = J.integer(t, "id", 0);
            int unread = 0;
            String latest = "";
            for (JsonElement me : J.array(m.data, "messages")) {
                JsonObject msg = me.getAsJsonObject();
                if (J.integer(msg, "typeId", -1) != type) continue;
                if (!J.bool(msg, "hasRead")) unread++;
                latest = J.str(msg, "title", "");
            }
            out.add(J.obj("id", type, "name", J.str(t, "name", ""), "imageUrl", v.img(J.str(t, "imageUrl", "")),
                    "content", latest, "messageCount", unread));
        }
        return ok(out);
    }

    private Resp messages(Req r, Views v, Store.Member m) {
        int type = r.getInt("typeId", -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : J.array(m.data, "messages")) {
            if (J.integer(e.getAsJsonObject(), "typeId", -2) == type) list.add(e.getAsJsonObject());
        }
        int limit = Math.max(1, r.getInt("limit", 10));
        int from = offset(r.getInt("start", 0), limit);
        JsonArray items = new JsonArray();
        for (int i = from; i < list.size() && items.size() < limit; i++) {
            JsonObject msg = list.get(i);
            items.add(J.obj("id", J.integer(msg, "id", 0), "title", J.str(msg, "title", ""),
                    "content", J.str(msg, "content", ""), "dateCreated", J.str(msg, "dateCreated", ""),
                    "hasRead", J.bool(msg, "hasRead"), "tag", "", "imageUrl", "", "linkUrl", v.link(J.str(msg, "linkUrl", ""))));
        }
        return ok(J.obj("start", from, "limit", limit, "total", list.size(),
                "pages", (list.size() + limit - 1) / limit, "items", items, "rows", items));
    }

    /** Followed products, pinned first; isReducePrice=1 keeps those now cheaper than when followed. */
    private Resp followList(Req r, Views v, Store.Member m) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : followed(m, r.getInt("cateId", 0), r.getInt("cateQuantity", -1))) {
            if (r.getInt("isReducePrice", 0) == 1 && J.money(store.unitPrice(p)) >= J.money(m.follows.get(J.integer(p, "id", 0)))) continue; // in cents, as the app shows them
            list.add(p);
        }
        return ok(similarPage(v, m, list, r));
    }

    /** The member's followed products under a top category (none: all) and in stock (1), out of stock (0) or either (-1). */
    private List<JsonObject> followed(Store.Member m, int cate, int inStock) {
        List<JsonObject> list = new ArrayList<>();
        for (int id : m.follows.keySet()) {
            JsonObject p = store.product(id);
            if (p == null) continue;
            if (cate > 0 && store.rootCategory(J.integer(p, "cateId", 0)) != cate) continue;
            if (inStock != -1 && (store.stock(p) > 0) != (inStock == 1)) continue;
            list.add(p);
        }
        return list;
    }

    private String categoryName(int id) {
        for (JsonElement e : J.array(store.seed, "categories")) {
            if (J.integer(e.getAsJsonObject(), "id", 0) == id) return J.str(e.getAsJsonObject(), "name", "");
        }
        return "";
    }

    /** Products as SimilarBean's items, with the followed price and how much it has dropped. */
    private JsonObject similarPage(Views v, Store.Member m, List<JsonObject> list, Req r) {
        int limit = Math.max(1, r.getInt("limit", 10));
        int from = offset(r.getInt("start", 0), limit);
        JsonArray items = new JsonArray();
        for (int i = from; i < list.size() && items.size() < limit; i++) {
            JsonObject p = list.get(i);
            int id = J.integer(p, "id", 0);
            JsonObject it = v.item(p);
            Double followed = m == null ? null : m.follows.get(id);
            double now = store.unitPrice(p);
            it.addProperty("shopid", id);
            it.addProperty("expectPrice", m == null ? "" : m.expectPrices.getOrDefault(id, ""));
            it.addProperty("reducePrice", followed == null || J.money(followed) <= J.money(now) ? "" : J.money2(followed - now)); // "" (no drop) hides the app's tag
            it.addProperty("istop", m != null && m.tops.contains(id) ? 1 : 0);
            it.addProperty("isoffline", store.stock(p) <= 0);
            it.addProperty("complete", false);
            it.addProperty("selected", false);
            items.add(it);
        }
        return J.obj("start", from, "limit", limit, "total", list.size(), "items", items);
    }

    private static final int PAY_BALANCE = 1003;

    private Resp payMethods(Req r, Views v, Store.Member m) {
        JsonObject o = store.order(m, r.getInt("orderId", -1));
        if (o == null) return fail(1, "订单不存在");
        if (J.integer(o, "status", -1) != 0) return fail(1, "订单已支付或已取消");
        double amount = 0;
        for (JsonObject s : payTogether(m, o)) amount += J.num(s, "amount", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : J.array(store.seed, "payMethods")) {
            JsonObject pm = e.getAsJsonObject();
            JsonArray zfj = new JsonArray();
            for (JsonObject d : payDiscounts(pm, amount)) {
                zfj.add(J.obj("id", J.integer(d, "id", 0), "discountAmount", J.num(d, "amount", 0), "title", J.str(d, "title", ""),
                        "summary", J.str(d, "summary", ""), "couponSign", "", "expireddate", J.str(d, "enddate", ""), "selected", false));
            }
            int type = J.integer(pm, "payType", 0);
            out.add(J.obj("payType", type, "payTypeStr", J.str(pm, "name", ""), "realAmount", J.money2(amount),
                    "oriAmount", J.money2(amount), "count", zfj.size(), "zfj", zfj, "bugleText", type != PAY_BALANCE ? J.str(pm, "bugleText", "")
                            : m.balance() >= amount ? "可用余额 ¥" + J.money2(m.balance()) : "余额不足（¥" + J.money2(m.balance()) + "）"));
        }
        return ok(out);
    }

    /** A pay method's discounts that an order of this amount meets. */
    private List<JsonObject> payDiscounts(JsonObject payMethod, double amount) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : J.array(payMethod, "discounts")) {
            if (amount >= J.num(e.getAsJsonObject(), "condition", 0)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /**
     * Opens a trade for an unpaid order in the chosen method (less its chosen discount) and answers what
     * that method's SDK stand-in or cashier page takes; the order stays unpaid (nothing pays here).
     */
    private Resp payInfo(Req r, Views v, Store.Member m) {
        JsonObject o = store.order(m, r.getInt("orderid", -1));
        if (o == null) return fail(1, "订单不存在");
        int type = r.getInt("paytype", -1);
        JsonObject pm = null;
        for (JsonElement e : J.array(store.seed, "payMethods")) {
            if (J.integer(e.getAsJsonObject(), "payType", 0) == type) pm = e.getAsJsonObject();
        }
        if (pm == null) return fail(1, "暂不支持该支付方式");
        if (J.integer(o, "status", -1) != 0) return fail(1, "订单已支付或已取消");
        double discount = 0, amount = 0;
        String tradeNo = "P" + J.integer(o, "id", 0) + "T" + System.currentTimeMillis();
        for (JsonObject s : payTogether(m, o)) { // one trade for the unpaid sub-orders of its master order
            s.addProperty("tradeNo", tradeNo);
            amount += J.num(s, "amount", 0);
        }
        for (JsonObject d : payDiscounts(pm, amount)) {
            if (J.integer(d, "id", 0) == r.getInt("couponId", 0)) discount = J.num(d, "amount", 0);
        }
        o.addProperty("payAmount", J.money(amount - discount));
        JsonObject d = J.obj("tradeNo", tradeNo, "url", r.base + "h5/cashier?tradeNo=" + tradeNo, "data", "");
        if (type == 0) d.addProperty("data", tradeNo); // Alipay: the trade number is the pay data
        if (type == 801) d.addProperty("data", "TN" + tradeNo); // UnionPay: the control's transaction number, not the trade's
        if (type == 5) d.addProperty("data", r.base + "h5/cashier?tradeNo=" + tradeNo); // ABC: its H5 cashier
        if (type == 2) d.add("data", J.obj("interfaceName", "ICBC_WAPB_B2C", "interfaceVersion", "1.0.0.0",
                "merCert", "", "merSignMsg", "", "tranData", tradeNo));
        if (type == 1002) d.add("data", J.obj("transApplyToken", tradeNo, "gwRedirectParams", ""));
        if (type == 3) d.addProperty("url", "MERCHANTID=" + J.str(pm, "merchantId", "") + "&POSID=" + J.str(pm, "posId", "")
                + "&BRANCHID=" + J.str(pm, "branchId", "") + "&ORDERID=" + tradeNo + "&PAYMENT=" + J.money2(J.num(o, "payAmount", 0))
                + "&CURCODE=01&TXCODE=520100"); // CCB: the merchant's pay string for its SDK
        if (type == 1) for (String k : new String[]{"partnerid", "prepayid", "noncestr", "timestamp", "package", "sign"}) {
            d.addProperty(k, k.equals("prepayid") ? tradeNo : k.equals("package") ? "Sign=WXPay" : "");
        }
        return ok(d);
    }

    /** The order and the unpaid orders that share its orderMasterId: they are paid together. */
    private List<JsonObject> payTogether(Store.Member m, JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        int master = J.integer(o, "orderMasterId", 0);
        for (JsonObject s : m.orders) {
            if (s == o || master != 0 && J.integer(s, "orderMasterId", 0) == master && J.integer(s, "status", -1) == 0) out.add(s);
        }
        return out;
    }

    private Resp payCheck(Req r, Views v, Store.Member m) {
        String tradeNo = r.get("tradeno");
        for (JsonObject o : m.orders) {
            if (!tradeNo.isEmpty() && tradeNo.equals(J.str(o, "tradeNo", ""))) {
                if (J.integer(o, "status", 0) < 1 || J.integer(o, "status", 0) == 5) return new Resp(-1, "尚未支付", null);
                JsonObject a = J.object(o, "address");
                return ok(J.obj("id", J.integer(o, "id", 0), "delivery", J.str(o, "delivery", ""),
                        "isgiftcard", J.bool(o, "isGiftCard"), "amt", J.num(o, "balance", 0) + J.num(o, "giftcardbalance", 0),
                        "address", J.obj("name", J.str(a, "name", ""), "cnee", J.str(a, "cnee", ""),
                                "cneeMobilePhone", J.str(a, "cnee_mobilephone", ""), "address", J.str(a, "address", ""))));
            }
        }
        return new Resp(-1, "尚未支付", null);
    }

    private Resp bindCard(Store.Member m, JsonObject c) {
        if (J.integer(c, "status", 0) != 0) return fail(1, "该卡已被绑定");
        c.addProperty("status", 1);
        c.addProperty("memberId", m.id());
        m.data.addProperty("giftBalance", J.money(m.giftBalance() + J.num(c, "amount", 0)));
        return ok("绑定成功", "");
    }

    /** Cancels an order: stock goes back, balances are refunded, coupons return. */
    private void cancel(Store.Member m, JsonObject o) {
        for (JsonElement e : J.array(o, "items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject p = store.product(J.integer(it, "productId", 0));
            if (p != null) p.addProperty("stock", store.stock(p) + J.integer(it, "quantity", 0));
        }
        m.data.addProperty("balance", J.money(m.balance() + J.num(o, "balance", 0)));
        m.data.addProperty("giftBalance", J.money(m.giftBalance() + J.num(o, "giftcardbalance", 0)));
        for (JsonElement c : J.array(o, "couponIds")) m.usedCoupons.remove(Integer.valueOf(c.getAsInt()));
        o.addProperty("status", 5);
    }

    private Resp buyAgain(Req r, Views v, Store.Member m) {
        JsonObject o = store.order(m, r.getInt("orderid", -1));
        if (o == null) return fail(1, "订单不存在");
        boolean always = r.getBool("alwaysAdd");
        JsonArray missing = new JsonArray();
        for (JsonElement e : J.array(o, "items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject p = store.product(J.integer(it, "productId", 0));
            if (p == null || store.stock(p) < J.integer(it, "quantity", 1)) {
                missing.add(J.obj("id", J.integer(it, "productId", 0), "name", J.str(it, "name", ""),
                        "coverUrl", v.cover(J.integer(it, "productId", 0))));
            }
        }
        if (missing.size() > 0 && !always) return new Resp(-1, "部分商品暂时无货", missing);
        for (JsonElement e : J.array(o, "items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject p = store.product(J.integer(it, "productId", 0));
            if (p == null || store.stock(p) < J.integer(it, "quantity", 1)) continue;
            try {
                store.addToCart(m, J.integer(it, "productId", 0), J.integer(it, "quantity", 1), 0, "", 0);
            } catch (IllegalArgumentException ignored) {
                // already at stock in the cart
            }
        }
        return ok("已加入购物车", missing);
    }
}
