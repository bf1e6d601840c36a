/*
 * Part of the stand-in for the shop's backend: the belsatec routes MymHttpClient builds
 * (/mobileshopapi/<Controller/Action>, GET query or form POST), with the member named by the
 * openId parameter (the same token the legacy login issues) and the AppId header, answered with
 * {success,msg,data,code}. Signed calls are checked like MymRequestSigner makes them.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MymApi {
    interface Handler {
        Object handle(Req req, Views v, Store.Member m) throws Exception;
    }

    private final ShopServer server;
    private final Store store;

    MymApi(ShopServer server) {
        this.server = server;
        this.store = server.store;
    }

    private static String envelope(boolean success, String msg, Object data, int code) {
        return J.GSON.toJson(J.obj("success", success, "msg", msg, "data", J.el(data), "code", code));
    }

    /** A member-only route answers code 401 (the app's "log in again") without a valid openId. */
    private void mym(String route, boolean member, Handler h) {
        server.route("/mobileshopapi/" + route, req -> {
            if (!Signing.mymOk(req)) return envelope(false, "签名错误", null, 1001);
            Store.Member m = store.memberByToken(req.any("openId", "openid"));
            if (member && m == null) return envelope(false, "未登录", null, 401);
            try {
                return envelope(true, "", h.handle(req, new Views(store, req.base), m), 0);
            } catch (IllegalArgumentException e) {
                return envelope(false, e.getMessage(), null, 1);
            }
        });
    }

    /** A belsatec SkuId is "productId_psid" (psid 0 when the product has no processing option). */
    static int[] sku(String skuId) {
        String[] parts = skuId == null ? new String[0] : skuId.trim().split("_");
        return new int[]{parts.length > 0 ? Store.parseInt(parts[0], -1) : -1,
                parts.length > 1 ? Store.parseInt(parts[1], 0) : 0};
    }

    /** The member's cart grouped by the branch that delivers each product (its first branch). */
    private JsonArray cartShops(Views v, Store.Member m) {
        java.util.Map<Integer, JsonObject> shops = new java.util.LinkedHashMap<>();
        for (Store.CartLine l : m.cart) {
            JsonObject p = store.product(l.productId);
            if (p == null) continue;
            int branchId = J.array(p, "branchIds").size() > 0 ? J.array(p, "branchIds").get(0).getAsInt() : 0;
            JsonObject shop = shops.get(branchId);
            if (shop == null) {
                shop = J.obj("Id", String.valueOf(branchId), "Name", branchName(branchId), "selected", true,
                        "Items", new JsonArray(), "InvalidItems", new JsonArray());
                shops.put(branchId, shop);
            }
            boolean valid = store.stock(p) >= l.quantity;
            JsonObject item = J.obj("Id", String.valueOf(l.scid), "ProductId", String.valueOf(l.productId),
                    "SkuId", l.productId + "_" + l.psid, "JdSkuId", "0", "Name", J.str(p, "name", ""),
                    "SkuDisplay", J.str(p, "specification", ""), "Thumbnail", v.cover(l.productId),
                    "Price", store.unitPrice(p), "Quantity", l.quantity, "IsLimit", store.isLimited(p),
                    "LimitBuyId", "", "lowestBuy", 1, "IsShowItemCart", true, "ShowStatus", valid ? 1 : 0,
                    "BranchId", String.valueOf(branchId), "selected", l.selected && valid);
            shop.getAsJsonArray(valid ? "Items" : "InvalidItems").add(item);
            if (valid && !l.selected) shop.addProperty("selected", false);
        }
        return J.arr(new java.util.ArrayList<>(shops.values()));
    }

    /** The branches as the home page's store list, each with a few of its products; paged. */
    private JsonObject storeList(Req r, Views v, Store.Member m) {
        double lat = 0, lng = 0;
        String[] from = r.get("fromLatLng").split(",");
        if (from.length == 2) {
            lat = Store.parseDouble(from[0], 0);
            lng = Store.parseDouble(from[1], 0);
        } else if (m != null && store.defaultAddress(m) != null) {
            lat = J.num(store.defaultAddress(m), "latitude", 0);
            lng = J.num(store.defaultAddress(m), "longitude", 0);
        }
        JsonArray all = new JsonArray();
        for (JsonElement s : J.array(store.seed, "stores")) {
            JsonObject st = s.getAsJsonObject();
            for (JsonElement b : J.array(st, "branches")) {
                JsonObject br = b.getAsJsonObject();
                int id = J.integer(br, "id", 0);
                JsonArray items = new JsonArray();
                for (JsonObject p : store.products.values()) {
                    boolean here = false;
                    for (JsonElement x : J.array(p, "branchIds")) if (x.getAsInt() == id) here = true;
                    if (!here || items.size() >= 4) continue;
                    int pid = J.integer(p, "id", 0);
                    items.add(J.obj("ProductId", pid, "JdSkuId", "0", "ProductName", J.str(p, "name", ""),
                            "ProductImage", v.cover(pid), "ShopBranchId", id,
                            "MarketPrice", J.money2(J.num(p, "originalPrice", 0)), "SalePrice", J.money2(store.unitPrice(p))));
                }
                JsonArray types = new JsonArray();
                for (JsonElement t : J.array(br, "deliverTypes")) types.add(t.getAsString());
                boolean located = lat != 0 || lng != 0;
                String dist = located ? LegacyApi.distanceText(lat, lng, J.num(br, "lat", 0), J.num(br, "lng", 0)) : "";
                all.add(J.obj("ShopBranchId", id, "ShopBranchName", J.str(br, "name", ""),
                        "ShopImages", v.img(J.str(br, "image", "")), "ShortDescription", J.str(st, "description", ""),
                        "Distance", located ? Store.parseDouble(dist.replaceAll("[a-z]", ""), 0) : 0.0,
                        "DistanceUnit", dist.endsWith("km") ? "km" : "m", "CurrentId", id,
                        "AllowDeliverTypes", types, "itemInfo", items));
            }
        }
        int size = Math.max(1, r.getInt("pageSize", 20));
        int pageNo = Math.max(1, r.getInt("pageNo", 1));
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * size; i < all.size() && page.size() < size; i++) page.add(all.get(i));
        return J.obj("Stores", page, "Total", all.size());
    }

    private String branchName(int branchId) {
        for (JsonElement s : J.array(store.seed, "stores")) {
            for (JsonElement b : J.array(s.getAsJsonObject(), "branches")) {
                if (J.integer(b.getAsJsonObject(), "id", -1) == branchId) return J.str(b.getAsJsonObject(), "name", "");
            }
        }
        return J.str(store.site, "name", "");
    }

    void register() {
        mym("Cart/GetCartCount", true, (r, v, m) -> J.obj("CartCount", store.cartCount(m)));
        mym("Cart/GetCartProducts", true, (r, v, m) -> J.obj("list", cartShops(v, m)));
        mym("Cart/GetCartSelectIds", true, (r, v, m) -> {
            boolean selected = r.getBool("isselect");
            for (int id : Store.intList(r.get("selectid"))) {
                Store.CartLine l = store.cartLine(m, id);
                if (l != null) l.selected = selected;
            }
            return J.obj("CartCount", store.cartCount(m));
        });
        mym("Cart/GetUpdateToCart", true, (r, v, m) -> {
            int[] sku = sku(r.get("skuId"));
            int delta = r.getInt("quantity", 0);
            Store.CartLine line = null;
            for (Store.CartLine l : m.cart) if (l.productId == sku[0] && l.psid == sku[1]) line = l;
            if (line == null) {
                if (delta > 0) store.addToCart(m, sku[0], delta, sku[1], "", 0);
            } else {
                int next = line.quantity + delta;
                JsonObject p = store.product(line.productId);
                if (p != null && next > store.stock(p)) throw new IllegalArgumentException("库存不足");
                if (next <= 0) m.cart.remove(line);
                else line.quantity = next;
            }
            return J.obj("CartCount", store.cartCount(m));
        });
        mym("Cart/getdelCartItem", true, (r, v, m) -> {
            for (String s : r.get("SkuIds").split(",")) {
                int[] sku = sku(s);
                m.cart.removeIf(l -> l.productId == sku[0] && l.psid == sku[1]);
            }
            return J.obj("CartCount", store.cartCount(m));
        });
        mym("Cart/GetCheckSettlement", true, (r, v, m) -> {
            java.util.List<Integer> ids = Store.intList(r.get("cartItemIds"));
            if (ids.isEmpty()) throw new IllegalArgumentException("请选择要结算的商品");
            for (int id : ids) {
                Store.CartLine l = store.cartLine(m, id);
                if (l == null) throw new IllegalArgumentException("购物车已变化，请刷新");
                JsonObject p = store.product(l.productId);
                if (p == null || store.stock(p) < l.quantity) {
                    throw new IllegalArgumentException(J.str(p, "name", "商品") + " 库存不足");
                }
            }
            return J.obj("cartItemIds", r.get("cartItemIds"));
        });
        mym("Home/GetDisplayStoreList", false, this::storeList);
        mym("Home/GetCateFrontendAllCategories", false, (r, v, m) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : J.array(store.seed, "categories")) {
                JsonObject c = e.getAsJsonObject();
                int id = J.integer(c, "id", 0);
                String icon = v.img(J.str(c, "icon", ""));
                out.add(J.obj("Id", id, "id", id, "Name", J.str(c, "name", ""), "name", J.str(c, "name", ""),
                        "Icon", icon, "Image", icon, "IsShow", true, "subCategories", new JsonArray(), "selected", false));
            }
            return out;
        });
        mym("Home/GetCateFrontendSubCategories", false, (r, v, m) -> {
            JsonArray out = new JsonArray();
            JsonObject first = store.categories.get(r.getInt("frontendid", 0));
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
        });
    }
}
