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

    /** What a route that changes something says when done (the member hub toasts it). */
    private static final java.util.Map<String, String> DONE = java.util.Map.of("Coupon/GetExchageCouponBySnCode", "兑换成功",
            "Coupon/GetUserCoupon", "领取成功", "membercenter/Sign", "签到成功", "MyCapital/PostTorladorCharge", "充值成功");

    /** A member-only route answers code 401 (the app's "log in again") without a valid openId. */
    private void mym(String route, boolean member, Handler h) {
        server.route("/mobileshopapi/" + route, req -> {
            if (!Signing.mymOk(req)) return envelope(false, "签名错误", null, 1001);
            Store.Member m = store.memberByToken(req.any("openId", "openid"));
            if (member && m == null) return envelope(false, "未登录", null, 401);
            try {
                return envelope(true, DONE.getOrDefault(route, ""), h.handle(req, new Views(store, req.base), m), 0);
            } catch (IllegalArgumentException e) {
                return envelope(false, e.getMessage(), null, 1);
            }
        });
    }

    /** A seller-centre route on the StoreAppApi/ base (unsigned): the member of the openId, else code 401. */
    private void fenxiao(String route, Handler h) {
        server.route("/StoreAppApi/" + route, req -> {
            Store.Member m = store.memberByToken(req.any("openId", "openid"));
            if (m == null) return envelope(false, "未登录", null, 401);
            try {
                return envelope(true, "", h.handle(req, new Views(store, req.base), m), 0);
            } catch (IllegalArgumentException e) {
                return envelope(false, e.getMessage(), null, 1);
            }
        });
    }

    /** The member's order delivered and waiting for its review (status 3). */
    private JsonObject toReview(Store.Member m, String orderId) {
        JsonObject o = store.order(m, Store.parseInt(orderId, -1));
        if (o == null || J.integer(o, "status", -1) != 3) throw new IllegalArgumentException("该订单不能评价");
        return o;
    }

    /** An after-sale's count (RefundQuantity, of at most what is left) and amount (at most its count's worth). */
    private static void checkRefund(JsonObject line, Req r, int left) {
        int n = r.getInt("RefundQuantity", 0);
        double amount = r.getDouble("RefundAmount", 0);
        if (n < 1 || n > left) throw new IllegalArgumentException("最多可退" + left + "件商品");
        if (amount <= 0 || amount > J.money(J.num(line, "price", 0) * n)) throw new IllegalArgumentException("退款金额不能超过" + J.money2(J.num(line, "price", 0) * n) + "元");
    }

    /** The apply form's fields onto a refund (an edit sends the mode and pay type as their labels). */
    private static void takeRefund(Req r, JsonObject f) {
        f.addProperty("quantity", r.getInt("RefundQuantity", 0));
        f.addProperty("amount", J.money(r.getDouble("RefundAmount", 0)));
        f.addProperty("reason", r.get("Reason"));
        f.addProperty("remark", r.get("ReasonDetail"));
        f.addProperty("mode", r.get("RefundMode").equals("3") || r.get("RefundMode").equals("退货退款") ? 3 : 2);
        f.addProperty("payType", r.get("RefundType").equals("2") || r.get("RefundType").contains("预存款") ? 2 : 1);
        f.addProperty("person", r.get("ContactPerson"));
        f.addProperty("phone", r.get("ContactCellPhone"));
        JsonArray pics = new JsonArray();
        for (String k : new String[]{"CertPic1", "CertPic2", "CertPic3"}) if (!r.get(k).isEmpty()) pics.add(r.get(k));
        if (pics.size() > 0 || !r.params.containsKey("RefundId")) f.add("images", pics);
    }

    /** The member's refund with that number: {order, line, refund}; null when none. */
    private static JsonObject[] refundOf(Store.Member m, String no) {
        for (JsonObject o : m.orders) {
            for (JsonElement e : J.array(o, "items")) {
                for (JsonElement f : J.array(e.getAsJsonObject(), "refunds")) {
                    if (J.str(f.getAsJsonObject(), "no", "").equals(no)) return new JsonObject[]{o, e.getAsJsonObject(), f.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** A refund as the after-sales list and detail read it; a cancelled one (status 4) is closed (5). */
    private static JsonObject refundView(Views v, JsonObject o, JsonObject line, JsonObject f) {
        int pid = J.integer(line, "productId", 0), mode = J.integer(f, "mode", 2);
        boolean closed = J.integer(f, "status", 0) == 4;
        JsonArray images = new JsonArray();
        for (JsonElement i : J.array(f, "images")) images.add(v.img(i.getAsString()));
        JsonArray logs = J.arr(J.obj("OperateDate", J.str(f, "dateCreated", ""), "Operation", "买家申请售后",
                "Remark", J.str(f, "reason", ""), "CertPic", images));
        logs.addAll(J.array(f, "logs"));
        return J.obj("Id", J.str(f, "no", ""), "OrderId", String.valueOf(J.integer(o, "id", 0)), "OrderItemId", J.integer(line, "detailId", 0),
                "Status", closed ? 5 : 1, "StatusText", closed ? "已撤销" : "待商家审核", "DateCreated", J.str(f, "dateCreated", ""),
                "Amount", J.money2(J.num(f, "amount", 0)), "RefundAmount", J.money2(J.num(f, "amount", 0)),
                "OrderTotal", J.money2(J.num(o, "goodsAmount", 0)), "Reason", J.str(f, "reason", ""), "ReasonDetail", J.str(f, "remark", ""),
                "RefundMode", mode, "RefundModeText", mode == 3 ? "退货退款" : "仅退款",
                "RefundPayType", J.integer(f, "payType", 1) == 2 ? "退到预存款" : "原路返回", "ReturnQuantity", J.integer(f, "quantity", 0),
                "ContactPerson", J.str(f, "person", ""), "ContactCellPhone", J.str(f, "phone", ""), "IsOrderRefundTimeOut", false,
                "ResetActive", false, "VerificationCodeIds", "", "UserCredentials", images, "OrderShipAddress", J.str(J.object(o, "address"), "address", ""),
                "LineItems", J.arr(J.obj("ProductId", pid, "Name", J.str(line, "name", ""), "ProductName", J.str(line, "name", ""),
                        "Image", v.cover(pid), "Price", J.money2(J.num(line, "price", 0)), "Quantity", J.integer(f, "quantity", 0),
                        "SkuText", J.str(line, "specification", ""))), "RefundLogs", logs);
    }

    /** Review filters: 0 all, 1 good (score 1), 2 medium (score 2), 3 bad, 4 with photos, 5 appended. */
    private static boolean reviewIs(JsonObject c, int type) {
        int score = J.integer(c, "score", 1);
        return type == 0 || type == 1 && score == 1 || type == 2 && score == 2 || type == 3 && score >= 3
                || type == 4 && J.array(c, "images").size() > 0 || type == 5 && !J.str(c, "appendContent", "").isEmpty();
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
                    "Price", store.linePrice(l, p), "Quantity", l.quantity, "IsLimit", store.isLimited(p),
                    "LimitBuyId", "", "lowestBuy", 1, "IsShowItemCart", true, "ShowStatus", valid ? 1 : 0,
                    "BranchId", String.valueOf(branchId), "selected", l.selected && valid);
            shop.getAsJsonArray(valid ? "Items" : "InvalidItems").add(item);
            if (valid && !l.selected) shop.addProperty("selected", false);
        }
        return J.arr(new java.util.ArrayList<>(shops.values()));
    }

    /** The order confirm for the chosen cart lines (cartItemIds) or one sku and count: goods, full cut, freight, address, branch. */
    private JsonObject confirmOrder(Req r, Views v, Store.Member m) {
        java.util.List<int[]> lines = new java.util.ArrayList<>(); // productId, psid, quantity
        java.util.List<Store.CartLine> cartLines = new java.util.ArrayList<>(); // a trade-in line is priced as its swap
        for (int id : Store.intList(r.get("cartItemIds"))) {
            Store.CartLine l = store.cartLine(m, id);
            if (l != null) lines.add(new int[]{l.productId, l.psid, l.quantity});
            if (l != null) cartLines.add(l);
        }
        if (r.get("cartItemIds").isEmpty()) lines.add(new int[]{sku(r.get("skuid"))[0], sku(r.get("skuid"))[1], Math.max(1, r.getInt("count", 1))});
        JsonArray items = new JsonArray();
        double total = 0, fullBase = 0;
        JsonObject full = store.fullCut(m);
        for (int[] l : lines) {
            JsonObject p = store.product(l[0]);
            if (p == null) throw new IllegalArgumentException("商品不存在或已下架");
            double price = cartLines.isEmpty() ? store.unitPrice(p) : store.linePrice(cartLines.get(items.size()), p);
            total += price * l[2];
            for (JsonElement e : J.array(full, "productIds")) if (e.getAsInt() == l[0]) fullBase += price * l[2];
            items.add(J.obj("ProductId", String.valueOf(l[0]), "SkuId", l[0] + "_" + l[1], "Quantity", l[2], "Thumbnail", v.cover(l[0]),
                    "ProductName", J.str(p, "name", ""), "SKUValue", J.str(p, "specification", ""), "Price", price));
        }
        if (items.size() == 0) throw new IllegalArgumentException("请选择要结算的商品");
        double cut = full != null && fullBase >= J.num(full, "requireAmount", 0) ? J.num(full, "cutAmount", 0) : 0;
        double fee = total - cut < J.num(store.site, "freeFreightAmount", 0) ? J.num(store.site, "freightFee", 0) : 0;
        JsonArray coupons = new JsonArray(); // the member's goods coupons that this amount meets
        for (JsonObject c : store.memberCoupons(m)) {
            if (!J.bool(c, "freight") && total - cut >= J.num(c, "condition", 0)) coupons.add(J.obj("RecordId", J.integer(c, "id", 0),
                    "Price", J.num(c, "amount", 0), "Remark", J.str(c, "name", ""), "Type", 1));
        }
        JsonObject a = store.address(m, r.getInt("shippingid", 0));
        if (a == null) a = store.defaultAddress(m);
        int branchId = r.getInt("shopBranchId", 0);
        return J.obj("Items", items, "Coupons", coupons, "CartItems", J.arr(Store.intList(r.get("cartItemIds"))),
                "TotalAmount", total - cut, "FullDiscount", cut, "FeeAmount", fee, "CapitalAmount", m.balance(),
                "DefaultShippingAddress", a == null ? new JsonObject() : J.obj("Id", String.valueOf(J.integer(a, "id", 0)),
                        "AddressPath", J.str(a, "province", "") + J.str(a, "city", "") + J.str(a, "area", ""), "AddressNo", J.str(a, "address", ""),
                        "ContactUser", J.str(a, "cnee", ""), "ContactPhone", J.str(a, "cnee_mobilephone", "")),
                "Branch", J.obj("Id", String.valueOf(branchId), "ShopBranchName", branchName(branchId), "AddressDetail", ""),
                "Integral", J.obj("Integral", J.integer(m.data, "integral", 0), "MaxRate", J.num(store.site, "pointsMaxRate", 0), "Rule", J.num(store.site, "pointsRule", 100)));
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
                for (JsonElement t : J.array(br, "deliverTypes")) types.add(deliverTypeName(t.getAsString()));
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

    /** A branch of any store by id, or null. */
    private JsonObject branch(int branchId) {
        for (JsonElement s : J.array(store.seed, "stores")) {
            for (JsonElement b : J.array(s.getAsJsonObject(), "branches")) {
                if (J.integer(b.getAsJsonObject(), "id", -1) == branchId) return b.getAsJsonObject();
            }
        }
        return null;
    }

    /** The delivery types the product's branches offer, as the strings the belsatec pages list. */
    private JsonArray deliverTypes(JsonObject p) {
        java.util.Set<String> types = new java.util.LinkedHashSet<>();
        for (JsonElement id : J.array(p, "branchIds")) {
            JsonObject br = branch(id.getAsInt());
            if (br != null) for (JsonElement t : J.array(br, "deliverTypes")) types.add(deliverTypeName(t.getAsString()));
        }
        JsonArray out = new JsonArray();
        for (String t : types) out.add(t);
        return out;
    }

    /** A branch's delivery type code as the app words it (MymStoreListActivity, MymOrderSubmitActivity). */
    private static String deliverTypeName(String code) {
        return "1".equals(code) ? "门店自提" : "2".equals(code) ? "驿站自提" : "物流快递";
    }

    private static String productLink(int productId) {
        return "/pages/productdetail/productdetail?id=" + productId;
    }

    /** A product as the goods of a visual-config module (price is what one unit costs now). */
    private JsonObject goods(Views v, JsonObject p) {
        int pid = J.integer(p, "id", 0);
        return J.obj("ProductId", String.valueOf(pid), "SkuId", pid + "_0", "JdSkuId", "0",
                "ProductName", J.str(p, "name", ""), "ProductImage", v.cover(pid),
                "MinSalePrice", J.money2(store.unitPrice(p)), "MarketPrice", J.money2(J.num(p, "originalPrice", 0)),
                "Stock", store.stock(p), "overtime", false);
    }

    /** Products of a category (and below), keyword and branch; sortType 1 sales, 2 price (isAsc); one page. */
    private JsonArray productList(Req r, Views v, Store.Member m) {
        return productList(r, v, shelf(false, r.getInt("shopBranchId", 0)));
    }

    /** Those of the given products in the request's category (and below) and keyword, sorted; one page. */
    private JsonArray productList(Req r, Views v, java.util.List<JsonObject> shelf) {
        int cate = r.getInt("categoryId", 0), sortType = r.getInt("sortType", 0);
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject p : shelf) {
            if (cate > 0 && !store.categoryAndBelow(cate).contains(J.integer(p, "cateId", 0))) continue;
            if (store.matches(p, r.get("keyWord"))) list.add(p);
        }
        java.util.Comparator<JsonObject> order = sortType == 1
                ? java.util.Comparator.comparingInt(p -> -J.integer(p, "sold", 0)) : java.util.Comparator.comparingDouble(store::unitPrice);
        if (sortType > 0) list.sort("false".equalsIgnoreCase(r.get("isAsc")) ? order.reversed() : order);
        int size = r.getInt("pageSize", 10), from = (Math.max(1, r.getInt("pageNo", 1)) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < list.size() && i < from + size; i++) out.add(goods(v, list.get(i)));
        return out;
    }

    /** A showcase (a member's window of chosen products, data.json "showcases") by id, or null. */
    private JsonObject showcase(int id) {
        for (JsonElement e : J.array(store.seed, "showcases")) {
            if (J.integer(e.getAsJsonObject(), "id", -1) == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The products of a showcase, or of a branch (every product for branch 0). */
    private java.util.List<JsonObject> shelf(boolean showcase, int id) {
        JsonObject sc = showcase ? showcase(id) : null;
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject p : store.products.values()) {
            if (showcase ? sc != null && J.array(sc, "productIds").contains(p.get("id"))
                    : id <= 0 || J.array(p, "branchIds").contains(new com.google.gson.JsonPrimitive(id))) out.add(p);
        }
        return out;
    }

    /** The tabs of a showcase or branch page: 全部, then the top categories of its products. */
    private JsonArray shelfCategories(boolean showcase, int id) {
        java.util.Set<Integer> tops = new java.util.LinkedHashSet<>();
        for (JsonObject p : shelf(showcase, id)) tops.add(store.rootCategory(J.integer(p, "cateId", 0)));
        JsonArray out = J.arr(J.obj("Id", 0, "Name", "全部"));
        for (int top : tops) out.add(J.obj("Id", top, "Name", J.str(store.categories.get(top), "name", "")));
        return out;
    }

    /** A page of a showcase's or branch's products (Data) under the header the showcase page reads. */
    private JsonObject shelfPage(Req r, Views v, boolean showcase) {
        int id = r.getInt("shopBranchId", 0);
        JsonObject owner = showcase ? showcase(id) : branch(id);
        if (owner == null) throw new IllegalArgumentException(showcase ? "橱窗不存在" : "门店不存在");
        java.util.List<JsonObject> shelf = shelf(showcase, id);
        int sold = 0;
        for (JsonObject p : shelf) sold += J.integer(p, "sold", 0);
        String name = J.str(owner, "name", ""), image = v.img(J.str(owner, "image", ""));
        return J.obj("ShowCaseName", name, "ShopImages", image, "ShareTitle", name, "ShareImage", image,
                "ShopDesc", r.base + "h5/shopdesc/" + id, "ShopBranchAppletCode", v.img("img/code/" + id + ".png"),
                "Score", J.str(owner, "score", "5.0"), "SaleCount", sold, "Data", productList(r, v, shelf));
    }

    /** The member's showcase or store application ("showcases" / "storeApplies"), or null. */
    private JsonObject applicationOf(Store.Member m, String kind) {
        for (JsonElement e : J.array(store.seed, kind)) {
            if (J.integer(e.getAsJsonObject(), "memberId", -1) == m.id()) return e.getAsJsonObject();
        }
        return null;
    }

    /** Files a showcase or store application (status 2, under review); a pending or open one can't be filed again. */
    private JsonObject apply(Req r, Store.Member m, String kind, String nameKey, String extraKey) {
        JsonObject old = applicationOf(m, kind);
        if (old != null && J.integer(old, "status", 0) != 3) throw new IllegalArgumentException("已提交过申请，请勿重复提交");
        if (!store.seed.has(kind)) store.seed.add(kind, new JsonArray());
        JsonArray list = store.seed.getAsJsonArray(kind);
        if (old != null) list.remove(old);
        int id = 9001;
        for (JsonElement e : list) id = Math.max(id, J.integer(e.getAsJsonObject(), "id", 0) + 1);
        JsonObject a = J.obj("id", id, "memberId", m.id(), "name", r.get(nameKey), "description", r.get(extraKey),
                "contactName", r.get("ContactName"), "contactPhone", r.get("ContactPhone"), "status", 2, "productIds", new JsonArray());
        list.add(a);
        return a;
    }

    /** The showcase's lines in other members' orders (the seller's own buying earns nothing): {order, line} pairs. */
    private java.util.List<JsonObject[]> showcaseSales(JsonObject sc) {
        java.util.List<JsonObject[]> out = new java.util.ArrayList<>();
        for (Store.Member member : store.members.values()) {
            if (sc != null && member.id() == J.integer(sc, "memberId", 0)) continue;
            for (JsonObject o : member.orders) {
                for (JsonElement it : J.array(o, "items")) {
                    if (sc != null && J.array(sc, "productIds").contains(it.getAsJsonObject().get("productId"))) out.add(new JsonObject[]{o, it.getAsJsonObject()});
                }
            }
        }
        return out;
    }

    private static double lineAmount(JsonObject line) {
        return J.num(line, "price", 0) * J.integer(line, "quantity", 0);
    }

    /** One picture entry of a module's dataset (MymModuleItem). */
    private static JsonObject moduleItem(String pic, String title, String link, int linkType, String itemId, String price) {
        return J.obj("pic", pic, "title", title, "showtitle", title, "link", link, "smallprog_link", link,
                "linkType", linkType, "item_id", itemId, "price", price);
    }

    private JsonObject discount(String key) {
        for (JsonElement e : J.array(store.seed, "discounts")) {
            if (key.equals(J.str(e.getAsJsonObject(), "key", ""))) return e.getAsJsonObject();
        }
        return null;
    }

    /** A discount by its id; an unknown id is the page's error. */
    private JsonObject discount(int id) {
        for (JsonElement e : J.array(store.seed, "discounts")) {
            if (J.integer(e.getAsJsonObject(), "id", -1) == id) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("活动不存在或已结束");
    }

    private static String activeImage(Views v, JsonObject d) {
        return v.img("img/active/" + J.integer(d, "id", 0) + ".png");
    }

    /** A page of a discount's products as module goods. */
    private JsonArray discountGoods(Views v, JsonObject d, int from, int size) {
        JsonArray out = new JsonArray();
        JsonArray ids = J.array(d, "productIds");
        for (int i = from; i < ids.size() && out.size() < size; i++) {
            JsonObject p = store.product(ids.get(i).getAsInt());
            if (p != null) out.add(goods(v, p));
        }
        return out;
    }

    /** The products of a discount, each as a picture entry linking to its detail page. */
    private JsonArray discountItems(Views v, JsonObject d) {
        JsonArray out = new JsonArray();
        for (JsonElement id : J.array(d, "productIds")) {
            JsonObject p = store.product(id.getAsInt());
            if (p == null || ("limit".equals(J.str(d, "key", "")) && !store.isLimited(p))) continue;
            int pid = J.integer(p, "id", 0);
            out.add(moduleItem(v.cover(pid), J.str(p, "name", ""), productLink(pid), 1, String.valueOf(pid),
                    J.money2(store.unitPrice(p))));
        }
        return out;
    }

    /**
     * The home page's visual layout (LModules) built from the site's data: the banners (type 9),
     * the shortcut icons (8), the discounts as the promotion block (50), the top categories as the
     * tabs of a goods block (56) and the member-day picture as the bottom image (54).
     */
    private JsonObject visualConfig(Views v) {
        JsonArray modules = new JsonArray();
        JsonArray banners = new JsonArray();
        for (JsonElement e : J.array(store.seed, "banners")) {
            JsonObject b = e.getAsJsonObject();
            banners.add(moduleItem(v.img(J.str(b, "imageUrl", "")), J.str(b, "name", ""), v.link(J.str(b, "linkUrl", "")),
                    0, String.valueOf(J.integer(b, "id", 0)), ""));
        }
        modules.add(J.obj("id", "banner", "type", 9, "sort", modules.size(), "content", J.obj("dataset", banners)));
        JsonArray icons = new JsonArray();
        for (JsonElement e : J.array(store.seed, "icons")) {
            JsonObject i = e.getAsJsonObject();
            icons.add(moduleItem(v.img(J.str(i, "iconUrl", "")), J.str(i, "name", ""), v.link(J.str(i, "content", "")),
                    0, String.valueOf(J.integer(i, "id", 0)), ""));
        }
        modules.add(J.obj("id", "icons", "type", 8, "sort", modules.size(), "content", J.obj("dataset", icons)));
        JsonObject promotion = new JsonObject();
        String[][] blocks = {{"limit", "flashsale"}, {"full", "hotselling"}, {"enjoy", "bank"}};
        for (String[] block : blocks) {
            JsonObject d = discount(block[0]);
            if (d == null) continue;
            String title = "limit".equals(block[0]) ? J.str(store.site, "limitTitle", J.str(d, "name", "")) : J.str(d, "name", "");
            promotion.addProperty(block[1] + "title", title);
            promotion.addProperty(block[1] + "smalltitle", J.str(d, "summary", ""));
            promotion.add(block[1] + "list", discountItems(v, d));
        }
        modules.add(J.obj("id", "promotion", "type", 50, "sort", modules.size(), "content", promotion));
        JsonArray tabs = new JsonArray();
        for (JsonElement e : J.array(store.seed, "categories")) {
            JsonObject c = e.getAsJsonObject();
            int id = J.integer(c, "id", 0);
            java.util.List<Integer> cates = store.categoryAndBelow(id);
            JsonArray goods = new JsonArray();
            for (JsonObject p : store.products.values()) {
                if (cates.contains(J.integer(p, "cateId", 0))) goods.add(goods(v, p));
            }
            tabs.add(J.obj("title", J.str(c, "name", ""), "item_id", String.valueOf(id), "goods", goods));
        }
        modules.add(J.obj("id", "goods", "type", 56, "sort", modules.size(), "content",
                J.obj("tablist", tabs, "layout", 2, "selectedIndex", 0)));
        JsonObject ad = J.object(J.object(store.seed, "meMenu"), "ad");
        if (ad.size() > 0) {
            modules.add(J.obj("id", "bottom", "type", 54, "sort", modules.size(), "content", J.obj("dataset", J.arr(
                    moduleItem(v.img(J.str(ad, "imageUrl", "")), J.str(ad, "name", ""), v.link(J.str(ad, "Content", "")),
                            0, "", "")))));
        }
        return J.obj("LModules", modules);
    }

    private static String dateTime(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date(millis));
    }

    /**
     * The store home's seckill list: the products in the limited-price discount while their
     * limited stock lasts (until the end of today), optionally only those a branch delivers with
     * deliverTypes; paged by pageno/pagesize. The first banner is the filtered view's header ad.
     */
    private JsonObject seckill(Req r, Views v) {
        String wanted = r.get("deliverTypes");
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        long begin = c.getTimeInMillis();
        long end = begin + 24L * 3600 * 1000 - 1000;
        JsonArray all = new JsonArray();
        for (JsonObject p : store.products.values()) {
            if (!store.isLimited(p)) continue;
            JsonArray types = deliverTypes(p);
            if (!wanted.isEmpty() && !"0".equals(wanted) && !types.contains(new com.google.gson.JsonPrimitive(deliverTypeName(wanted)))) continue;
            int pid = J.integer(p, "id", 0);
            all.add(J.obj("ProductId", pid, "ProductName", J.str(p, "name", ""),
                    "ShortDescription", J.str(p, "summary", ""), "ProductImage", v.cover(pid),
                    "MinSalePrice", J.money(J.num(p, "limitPrice", 0)), "MarketPrice", J.money(J.num(p, "price", 0)),
                    "TimeDescription", "今日 " + dateTime(begin).substring(11, 16) + "-" + dateTime(end).substring(11, 16),
                    "BeginDate", dateTime(begin), "EndDate", dateTime(end),
                    "TimeStatusTitle", J.str(store.site, "limitTitle", ""),
                    "Stock", Math.min(J.integer(p, "limitStock", 0), store.stock(p)), "AllowDeliverTypes", types));
        }
        int size = Math.max(1, r.getInt("pagesize", 10));
        int pageNo = Math.max(1, r.getInt("pageno", 1));
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * size; i < all.size() && page.size() < size; i++) page.add(all.get(i));
        JsonObject out = J.obj("Data", page, "TotalPage", Math.max(1, (all.size() + size - 1) / size));
        JsonArray banners = J.array(store.seed, "banners");
        if (banners.size() > 0) {
            JsonObject b = banners.get(0).getAsJsonObject();
            out.add("HomeAd", J.obj("AdImgUrl", v.img(J.str(b, "imageUrl", "")),
                    "AdNavigateUrl", v.link(J.str(b, "linkUrl", "")), "AdNavigateType", 0));
        }
        return out;
    }

    void register() {
        // The visual config is a separate JSON document the pages fetch by its absolute URL.
        server.route("/mobileshopapi/Home/GetCommunityHomeVisualConfig.json",
                req -> J.GSON.toJson(visualConfig(new Views(store, req.base))));
        mym("Home/GetCommunityHomeVisualConfig", false, (r, v, m) -> J.obj("communityHomeVisualConfig",
                r.base + "mobileshopapi/Home/GetCommunityHomeVisualConfig.json"));
        mym("Home/GetSysSettingData", false, (r, v, m) -> {
            JsonObject pop = J.object(store.site, "homePop");
            return J.obj("floatAd", pop.size() == 0 ? new JsonObject() : J.obj("AdImgUrl", v.img(J.str(pop, "imageUrl", "")),
                    "AdNavigateUrl", v.link(J.str(pop, "linkUrl", "")), "AdNavigateType", 1),
                    "ThemeColor", J.str(store.site, "themeColor", ""));
        });
        mym("Home/GetStoreSeckill", false, (r, v, m) -> seckill(r, v));
        // The activity pages of a discount (by its id): the seckill list, the bank offer and the
        // configurable page, whose tabs are the discounts (GetCommActive pages a tab's goods).
        mym("Home/GetStoreSeckillById", false, (r, v, m) -> {
            JsonObject d = discount(r.getInt("SeckillId", 0));
            return J.obj("ActiveName", J.str(d, "name", ""), "HeadImage", activeImage(v, d),
                    "LinkUrl", "/pages/storehome/storehome?deliverTypes=0", "BgColor", J.str(d, "color", "#FFFFFF"),
                    "Data", discountGoods(v, d, 0, Integer.MAX_VALUE));
        });
        mym("Home/GetBankActiveById", false, (r, v, m) -> {
            JsonObject d = discount(r.getInt("id", 0));
            return J.obj("sendmessagetitle", J.str(d, "name", "") + " " + J.str(d, "summary", ""),
                    "sendmessageimg", activeImage(v, d));
        });
        mym("CommActive/GetCommActiveBasicInfo", false, (r, v, m) -> {
            JsonObject d = discount(r.getInt("id", 0));
            return J.obj("ActiveName", J.str(d, "name", ""), "BgColor", J.str(d, "color", "#FFFFFF"), "visualConfig",
                    r.base + "mobileshopapi/CommActive/GetCommActiveVisualConfig.json?id=" + J.integer(d, "id", 0));
        });
        server.route("/mobileshopapi/CommActive/GetCommActiveVisualConfig.json", req -> {
            JsonObject d = discount(req.getInt("id", 0));
            JsonArray tabs = new JsonArray();
            for (JsonElement e : J.array(store.seed, "discounts")) {
                tabs.add(J.obj("title", J.str(e.getAsJsonObject(), "name", ""), "item_id", J.str(e.getAsJsonObject(), "id", "")));
            }
            return J.GSON.toJson(J.obj("LModules", J.arr(
                    J.obj("id", "banner", "type", 9, "sort", 0, "content", J.obj("dataset", J.arr(moduleItem(
                            activeImage(new Views(store, req.base), d), J.str(d, "name", ""), "", 0, J.str(d, "id", ""), "")))),
                    J.obj("id", "goods", "type", 56, "sort", 1, "content",
                            J.obj("tablist", tabs, "layout", 2, "isdefault", J.str(d, "id", ""))))));
        });
        mym("CommActive/GetCommActive", false, (r, v, m) -> {
            int size = Math.max(1, r.getInt("pagesize", 6));
            return J.obj("Data", discountGoods(v, discount(r.getInt("id", 0)), (Math.max(1, r.getInt("pageno", 1)) - 1) * size, size));
        });
        // The service pages: the movie offer, the wash page and the take-out mini program's data.
        mym("Home/GetJdMovieUrl", false, (r, v, m) -> J.obj("url", r.base + "h5/jdmovie" + (m == null ? "" : "?memberid=" + m.id())));
        mym("Home/GetWashServiceUrl", true, (r, v, m) -> J.obj("url", r.base + "h5/wash?memberid=" + m.id()));
        mym("Home/GetTakeOutServiceInfo", false, (r, v, m) -> J.obj("memberId", m == null ? 0 : m.id(),
                "phone", m == null ? "" : m.phone(), "url", r.base + "h5/takeout"));
        mym("Home/GetCheckShopProducts", false, (r, v, m) -> {
            int branchId = r.getInt("shopBranchId", 0);
            JsonArray out = new JsonArray();
            for (int id : Store.intList(r.get("ids"))) {
                JsonObject p = store.product(id);
                boolean inBranch = branchId == 0;
                if (p != null) for (JsonElement b : J.array(p, "branchIds")) if (b.getAsInt() == branchId) inBranch = true;
                out.add(J.obj("ProductId", id, "IsSell", p != null && inBranch && store.stock(p) > 0));
            }
            return out;
        });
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
        // MymProductDetailActivity's add to cart: the chosen sku and quantity
        mym("Cart/getaddToCart", true, (r, v, m) -> {
            int[] sku = sku(r.get("skuId"));
            if (store.addToCart(m, sku[0], r.getInt("quantity", 1), sku[1], "", 0) == Store.CART_FULL) {
                throw new IllegalArgumentException("购物车已满");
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
        // The member's invitations, as the router's links open them.
        mym("Invite/GetInviteCnt", true, (r, v, m) -> J.obj("InviteCnt", J.integer(m.data, "inviteCount", 0),
                "path", "pages/invite/invite?recommendid=" + m.id(), "title", "邀请好友"));
        mym("Invite/GetInvitShareImages", true, (r, v, m) -> { // the seed's posters of the invite theme
            JsonArray images = new JsonArray();
            for (JsonElement e : J.array(store.seed, "posters")) {
                if ("邀请好友".equals(J.str(e.getAsJsonObject(), "theme", ""))) images.add(v.img(J.str(e.getAsJsonObject(), "url", "")));
            }
            return J.obj("ShareImages", images);
        });
        mym("CommunityStore/GetShareAppletCode", false, (r, v, m) -> J.obj("url", v.img("img/qr/invite_" + r.get("recommendid") + ".png")));
        // The one address book of the legacy routes; AddressPath is "province,city,area", AddressNo the legacy address.
        mym("ShippingAddress/GetAddressList", true, (r, v, m) -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : m.addresses()) {
                JsonObject a = e.getAsJsonObject();
                String path = String.join(",", J.str(a, "province", ""), J.str(a, "city", ""), J.str(a, "area", "")).replaceAll("^,+|,+$", "");
                rows.add(J.obj("Id", String.valueOf(J.integer(a, "id", 0)), "Tags", J.str(a, "tags", ""), "AddressPath", path,
                        "AddressNo", J.str(a, "address", ""), "ContactUser", J.str(a, "cnee", ""), "ContactPhone", J.str(a, "cnee_mobilephone", ""),
                        "Latitude", J.num(a, "latitude", 0), "Longitude", J.num(a, "longitude", 0), "IsDefault", J.bool(a, "isdefault")));
            }
            return J.obj("rows", rows, "total", rows.size());
        });
        mym("ShippingAddress/PostAddAdress", true, (r, v, m) -> {
            JsonObject a = store.address(m, r.getInt("Id", 0));
            if (a == null && r.getInt("Id", 0) > 0) throw new IllegalArgumentException("地址不存在");
            if (!r.get("ContactPhone").matches("1\\d{10}")) throw new IllegalArgumentException("请填写正确的手机号码");
            String[] path = (r.get("AddressPath") + ",,").split(",", -1);
            if (a == null) {
                a = J.obj("id", store.newAddressId(), "name", path[2], "isdefault", m.addresses().size() == 0);
                m.addresses().add(a);
            }
            for (String[] kv : new String[][]{{"cnee", r.get("ContactUser")}, {"cnee_mobilephone", r.get("ContactPhone")}, {"province", path[0]},
                    {"city", path[1]}, {"area", path[2]}, {"address", r.get("AddressNo")}, {"tags", r.get("Tags")}}) a.addProperty(kv[0], kv[1]);
            a.addProperty("latitude", r.getDouble("Latitude", 0));
            a.addProperty("longitude", r.getDouble("Longitude", 0));
            if (Boolean.parseBoolean(r.get("IsDefault"))) store.setDefaultAddress(m, J.integer(a, "id", 0));
            return String.valueOf(J.integer(a, "id", 0));
        });
        mym("ShippingAddress/GetDeleteAddress", true, (r, v, m) -> {
            JsonObject a = store.address(m, r.getInt("id", 0));
            if (a == null) throw new IllegalArgumentException("地址不存在");
            m.addresses().remove(a);
            if (J.bool(a, "isdefault") && m.addresses().size() > 0) m.addresses().get(0).getAsJsonObject().addProperty("isdefault", true);
            return "";
        });
        mym("Order/GetConfirmOrderSign", true, this::confirmOrder);
        // The order is the legacy one (the same cart, stock, balance and order list), made from the sku items.
        mym("Order/SubmitOrderSign", true, (r, v, m) -> {
            double capital = r.getDouble("UseCapital", 0);
            if (capital > 0 && !Store.md5(r.get("PayPassword")).equals(J.str(m.data, "payPassword", ""))) throw new IllegalArgumentException("支付密码错误");
            java.util.List<Integer> cartIds = new java.util.ArrayList<>();
            for (int i = 0; !r.get("CartItems[" + i + "]").isEmpty(); i++) cartIds.add(Store.parseInt(r.get("CartItems[" + i + "]"), 0));
            JsonArray shops = new JsonArray();
            for (int i = 0; !r.get("SkuItems[" + i + "][SkuId]").isEmpty(); i++) {
                int[] s = sku(r.get("SkuItems[" + i + "][SkuId]"));
                int scid = 0;
                for (Store.CartLine l : m.cart) if (cartIds.contains(l.scid) && l.productId == s[0] && l.psid == s[1]) scid = l.scid;
                shops.add(J.obj("id", s[0], "quantity", r.getInt("SkuItems[" + i + "][Quantity]", 1), "scid", String.valueOf(scid)));
            }
            int points = r.getInt("UseIntegral", 0); // site.pointsRule points to one yuan
            if (points > J.integer(m.data, "integral", 0)) throw new IllegalArgumentException("积分不足");
            r.params.put("json", J.GSON.toJson(J.obj("shops", shops, "address_id", r.getInt("ShipAddressId", 0),
                    "selfflg", r.getInt("deliveryType", 3) == 1 ? 1 : 0, "balance", capital, "safePassword", Store.md5(r.get("PayPassword")), "content", r.get("Remark"), "couponIds", r.get("CouponId"),
                    "integralAmount", J.money(points / J.num(store.site, "pointsRule", 100)))));
            LegacyApi.Resp o = new LegacyApi(server).submitOrder(r, v, m);
            if (o.code != 0 && o.code != 1) throw new IllegalArgumentException(o.msg);
            m.data.addProperty("integral", J.integer(m.data, "integral", 0) - points);
            return J.obj("OrderId", String.valueOf(J.integer(o.data.getAsJsonObject(), "orderid", 0)), "NeedPay", o.code == 0);
        });
        // Pay the bill: the amount typed at a branch becomes an unpaid order there, paid at the legacy cashier.
        mym("Order/SubmitOffLineOrderSign", true, (r, v, m) -> {
            double amount = J.money(r.getDouble("PayAmount", 0));
            if (amount <= 0) throw new IllegalArgumentException("请输入消费总额");
            int id = store.newOrderId();
            m.orders.add(0, J.obj("id", id, "orderNo", "B" + System.currentTimeMillis() + id, "tradeNo", "", "status", 0,
                    "datecreated", Store.now(), "items", new JsonArray(), "goodsAmount", amount, "originalAmount", amount,
                    "discountAmount", 0, "couponAmount", 0, "freight", 0, "balance", 0, "giftcardbalance", 0, "amount", amount,
                    "delivery", "", "content", r.get("Remark"), "address", J.obj("name", branchName(r.getInt("BranchId", 0)),
                            "cnee", "", "cnee_mobilephone", "", "address", ""), "selfflg", 1, "isVmc", false,
                    "couponIds", new JsonArray(), "pickUpCode", ""));
            return J.obj("OrderId", String.valueOf(id), "NeedPay", true);
        });
        // a store order as the belsatec detail reads it (its states: 1 to pay, 2 to ship, 3 shipped, 4 closed, 5 done, 6 to collect)
        mym("MyOrder/GetOrderDetail", true, (r, v, m) -> {
            JsonObject o = store.order(m, Store.parseInt(r.get("orderId"), -1));
            if (o == null) throw new IllegalArgumentException("订单不存在");
            boolean self = J.integer(o, "selfflg", 0) == 1;
            int status = new int[]{1, self ? 6 : 2, 3, 5, 5, 4}[Math.min(5, J.integer(o, "status", 0))];
            JsonObject a = J.object(o, "address");
            boolean afterSale = J.integer(o, "status", 0) >= 1 && J.integer(o, "status", 0) <= 3;
            JsonArray lines = new JsonArray();
            for (JsonElement e : J.array(o, "items")) {
                JsonObject it = e.getAsJsonObject();
                JsonArray refunds = J.array(it, "refunds");
                // a line's latest after-sale (Refund), which its label opens while open; else a new one while some is left
                JsonObject refund = refunds.size() == 0 ? new JsonObject() : refundView(v, o, it, refunds.get(refunds.size() - 1).getAsJsonObject());
                boolean open = J.integer(refund, "Status", 5) != 5;
                lines.add(J.obj("Id", J.integer(it, "detailId", 0), "OrderItemId", J.integer(it, "detailId", 0), "ProductId", J.integer(it, "productId", 0),
                        "SkuId", "", "JdSkuId", "0", "ProductName", J.str(it, "name", ""), "ProductImage", v.cover(J.integer(it, "productId", 0)),
                        "Price", J.money2(J.num(it, "price", 0)), "Count", J.integer(it, "quantity", 0), "Color", "", "Size", J.str(it, "specification", ""),
                        "Version", "", "AfterSaleTxt", !afterSale ? "" : open ? "售后中" : LegacyApi.refundable(it) > 0 ? "申请售后" : "", "Refund", refund));
            }
            double capital = J.num(o, "balance", 0) + J.num(o, "giftcardbalance", 0);
            return J.obj("OrderId", String.valueOf(J.integer(o, "id", 0)), "Id", J.integer(o, "id", 0), "Status", status,
                    "StatusText", new String[]{"", "待付款", "待发货", "待收货", "已关闭", "已完成", "待自提"}[status], "OrderType", 0,
                    "OrderDate", J.str(o, "datecreated", ""), "Remark", J.str(o, "content", ""),
                    "PaymentTypeName", status == 1 || status == 4 ? "" : "在线支付", "OrderAmount", J.money2(J.num(o, "originalAmount", 0)),
                    "FeeAmount", J.money2(J.num(o, "freight", 0)), "CouponAmount", J.money2(J.num(o, "couponAmount", 0)),
                    "FullDiscount", J.money2(J.num(o, "discountAmount", 0) - J.num(o, "couponAmount", 0)),
                    "OrderTotal", J.money2(J.num(o, "amount", 0) + capital), "OrderPayAmount", J.money2(J.num(o, "amount", 0)),
                    "CapitalAmount", J.money2(capital), "IsGift", false, "IsSecret", false, "IsCanOrderCancel", false, "IsCanRefund", afterSale,
                    "ShipTo", J.str(a, "cnee", ""), "Cellphone", J.str(a, "cnee_mobilephone", ""), "Address", J.str(a, "address", ""),
                    "ShopBranchName", J.str(store.site, "name", ""), "DeliveryType", self ? 1 : 0, "LineItems", lines,
                    "PickupCode", J.str(o, "pickUpCode", ""), "ordercomfrimstatus", 0, "ordercomfrimstatustxt", "未使用");
        });
        // a pickup code's QR and bar code images (stand-in images named by the code)
        for (String kind : new String[]{"QRCode", "BrCode"}) {
            mym("MyOrder/GetPickupCode" + kind, true, (r, v, m) -> {
                for (JsonObject o : m.orders) {
                    if (!r.get("pickupCode").isEmpty() && r.get("pickupCode").equals(J.str(o, "pickUpCode", ""))) {
                        return J.obj("url", v.img("img/pickup/" + kind + "/" + r.get("pickupCode") + ".png"));
                    }
                }
                throw new IllegalArgumentException("提货码不存在");
            });
        }
        // a gift order's card: the store's card faces, the order's goods, and the wishes the giver saved
        mym("GiftOrder/GetGiftInfo", true, (r, v, m) -> {
            JsonObject o = store.order(m, Store.parseInt(r.get("orderid"), -1));
            if (o == null) throw new IllegalArgumentException("订单不存在");
            JsonObject gift = J.object(o, "gift");
            JsonArray themes = new JsonArray();
            for (JsonElement t : J.array(store.seed, "giftThemes")) themes.add(J.obj("ThemeImage", v.img(t.getAsString())));
            JsonArray items = new JsonArray();
            for (JsonElement e : J.array(o, "items")) {
                JsonObject it = e.getAsJsonObject();
                items.add(J.obj("ProductImage", v.cover(J.integer(it, "productId", 0)), "ProductName", J.str(it, "name", ""),
                        "Color", "", "Size", J.str(it, "specification", ""), "Version", "", "Count", J.integer(it, "quantity", 0)));
            }
            return J.obj("GiftMethod", 0, "IsSecret", J.bool(gift, "IsSecret"), "PickUpCode", J.str(o, "pickUpCode", J.str(o, "orderNo", "")),
                    "ThemeImage", J.str(gift, "ThumbnailsUrl", ""), "WishFrom", J.str(gift, "WishFrom", ""), "WishTo", J.str(gift, "WishTo", ""),
                    "WishRemarks", J.str(gift, "WishRemarks", ""), "OrderItems", items, "giftthemeList", themes);
        });
        mym("GiftOrder/GetUpdateGiftOrder", true, (r, v, m) -> {
            JsonObject o = store.order(m, Store.parseInt(r.get("orderid"), -1));
            if (o == null) throw new IllegalArgumentException("订单不存在");
            o.add("gift", J.obj("ThumbnailsUrl", r.get("ThumbnailsUrl"), "WishFrom", r.get("WishFrom"), "WishTo", r.get("WishTo"),
                    "WishRemarks", r.get("WishRemarks"), "IsSecret", "true".equals(r.get("IsSecret"))));
            return "";
        });
        mym("GiftOrder/GetOrderGiftShareImage", true, (r, v, m) -> {
            if (store.order(m, Store.parseInt(r.get("orderid"), -1)) == null) throw new IllegalArgumentException("订单不存在");
            return v.img("img/gift/poster/" + r.get("orderid") + ".png");
        });
        mym("Payment/GetH5PaymentList", true, (r, v, m) -> {
            for (JsonObject o : m.orders) {
                if (String.valueOf(J.integer(o, "id", 0)).equals(r.get("orderId"))) {
                    return J.obj("payurl", r.base + "pay?mymorder=1&orderid=" + J.integer(o, "id", 0) + "&amount=" + J.money2(J.num(o, "amount", 0)));
                }
            }
            throw new IllegalArgumentException("订单不存在");
        });
        // The member's 6-digit pay password (payPassword, kept as its MD5), set from checkout or the pay password screens.
        mym("Payment/GetHasSetPayPwd", true, (r, v, m) -> {
            if (!m.data.has("payPassword")) throw new IllegalArgumentException("未设置支付密码");
            return "";
        });
        mym("Payment/PostSetPayPwd", true, (r, v, m) -> {
            if (!r.get("pwd").matches("\\d{6}")) throw new IllegalArgumentException("请输入6位数字密码");
            m.data.addProperty("payPassword", Store.md5(r.get("pwd")));
            return "";
        });
        mym("Payment/CheckPayPwd", true, (r, v, m) -> {
            if (!Store.md5(r.get("pwd")).equals(J.str(m.data, "payPassword", null))) throw new IllegalArgumentException("支付密码错误");
            return "";
        });
        // Resetting it (MymResetPayPasswordActivity): the bound phone, an SMS code to it, the checked code's certificate.
        mym("MemberCenter/GetUser", true, (r, v, m) -> J.obj("CellPhone", J.str(m.data, "mobilephone", ""), "Nick", J.str(m.data, "nickname", "")));
        mym("MemberCenter/GetPhoneOrEmailCheckCode", true, (r, v, m) -> {
            if (!r.get("contact").equals(J.str(m.data, "mobilephone", ""))) throw new IllegalArgumentException("不是当前账号绑定的手机号");
            store.sendSmsCode(r.get("contact"));
            return "";
        });
        mym("MemberCenter/GetCheckPhoneOrEmailCheckCode", true, (r, v, m) -> {
            if (!store.checkSmsCode(J.str(m.data, "mobilephone", ""), r.get("checkCode"), true)) throw new IllegalArgumentException("验证码错误或已过期");
            m.data.addProperty("payPwdCertificate", Store.md5(r.get("openId") + System.nanoTime()));
            return J.str(m.data, "payPwdCertificate", "");
        });
        mym("MemberCenter/PostChangePayPwd", true, (r, v, m) -> {
            if (r.get("certificate").isEmpty() || !r.get("certificate").equals(J.str(m.data, "payPwdCertificate", ""))) throw new IllegalArgumentException("验证已失效，请重新获取验证码");
            if (!r.get("password").matches("\\d{6}")) throw new IllegalArgumentException("请输入6位数字密码");
            m.data.remove("payPwdCertificate");
            m.data.addProperty("payPassword", Store.md5(r.get("password")));
            return "";
        });
        // The member's capital: the balance, its records, recharge rules (seed site.chargeRules), an online
        // recharge (a WeChat trade, credited only when paid) and a top-up by gift card behind an image code
        mym("MyCapital/GetCapital", true, (r, v, m) -> J.obj("Balance", J.money2(m.balance())));
        mym("MyCapital/GetList", true, (r, v, m) -> {
            JsonArray rows = new JsonArray();
            for (JsonObject t : store.balanceRecords(m)) rows.add(J.obj("Remark", J.str(t, "remark", ""),
                    "CreateTime", J.str(t, "dateCreatedString", ""), "Amount", J.str(t, "balanceString", "").replace("+", "")));
            return J.obj("rows", rows, "total", rows.size());
        });
        mym("MyCapital/GetChargeList", true, (r, v, m) -> J.obj("rules", J.array(store.site, "chargeRules"),
                "RechargeMin", J.num(store.site, "rechargeMin", 0), "RechargeMax", J.num(store.site, "rechargeMax", 0)));
        mym("MyCapital/PostCharge", true, (r, v, m) -> {
            double amount = Store.parseDouble(r.get("amount"), 0);
            if (amount <= 0) throw new IllegalArgumentException("请输入正确的充值金额");
            String tradeNo = "C" + m.id() + "T" + System.currentTimeMillis();
            if (!m.data.has("charges")) m.data.add("charges", new JsonArray());
            m.data.getAsJsonArray("charges").add(J.obj("tradeNo", tradeNo, "amount", amount, "paid", false));
            // In this stub the payment parameters are made up locally: prepayid and noncestr are
            // both the stub's own trade number, and sign is always empty. A real WeChat app
            // payment uses a prepay id issued by WeChat Pay's order API and a signature computed
            // over these fields.
            return J.obj("partnerid", J.str(store.site, "wxPartnerId", ""), "prepayid", tradeNo, "noncestr", tradeNo,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", "");
        });
        mym("Login/GetImageCheckCode", false, (r, v, m) -> {
            String id = String.valueOf(store.imageCodes.size() + 1), code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
            store.imageCodes.put(id, code);
            return J.obj("Id", id, "FileContents", java.util.Base64.getEncoder().encodeToString(Png.text(code)));
        });
        mym("MemberCenter/PostCheckImageCode", false, (r, v, m) -> {
            if (!r.get("CheckCode").equals(store.imageCodes.get(r.get("Id")))) throw new IllegalArgumentException("图形码错误");
            return "";
        });
        mym("MyCapital/PostTorladorCharge", true, (r, v, m) -> {
            JsonObject c = store.giftCard("number", r.get("cardnumber"));
            if (c == null || !J.str(c, "password", "").equals(r.get("cardpwd"))) throw new IllegalArgumentException("卡号或卡密错误");
            if (J.integer(c, "status", 0) != 0) throw new IllegalArgumentException("该卡已被使用");
            c.addProperty("status", 1);
            c.addProperty("memberId", m.id());
            m.data.addProperty("balance", J.money(m.balance() + J.num(c, "amount", 0)));
            if (!m.data.has("balanceTrans")) m.data.add("balanceTrans", new JsonArray());
            m.data.getAsJsonArray("balanceTrans").add(J.obj("remark", "礼品卡充值 " + J.str(c, "number", ""), "dateCreatedString", Store.now(),
                    "balanceString", "+" + J.money2(J.num(c, "amount", 0)), "orderid", 0));
            return "";
        });
        // The member's coupons (UseStatus 0 unused, 1 used, 2 expired), and a coupon code redeemed as on the legacy side
        mym("Coupon/GetLoadCoupon", true, (r, v, m) -> {
            JsonArray rows = new JsonArray();
            String today = Store.now().substring(0, 10);
            for (JsonElement id : J.array(m.data, "couponIds")) {
                JsonObject c = store.coupon(id.getAsInt());
                if (c == null) continue;
                int status = m.usedCoupons.contains(id.getAsInt()) ? 1 : J.str(c, "enddate", "9999").compareTo(today) < 0 ? 2 : 0;
                rows.add(J.obj("CouponId", String.valueOf(id.getAsInt()), "CouponDesc", J.money2(J.num(c, "amount", 0)), "CouponTypeDesc", "优惠券",
                        "CouponName", J.str(c, "name", ""), "Remark", J.str(c, "summary", ""), "OrderAmount", J.num(c, "condition", 0),
                        "StartTime", J.str(c, "startdate", ""), "EndTime", J.str(c, "enddate", ""), "UseStatus", status));
            }
            return J.obj("Coupon", rows, "Bonus", new JsonArray());
        });
        mym("Coupon/GetExchageCouponBySnCode", true, (r, v, m) -> {
            store.redeemCouponCode(m, r.get("sncode"));
            return "";
        });
        // Point coupons (a coupon with its integral price): a claim spends the points, once; a coupon without one is claimed free
        mym("Coupon/GetIntegralCoupon", true, (r, v, m) -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : J.array(store.seed, "coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (!c.has("integral")) continue;
                boolean have = J.array(m.data, "couponIds").contains(c.get("id"));
                rows.add(J.obj("Id", J.integer(c, "id", 0), "CouponName", J.str(c, "name", ""), "CouponDesc", J.money2(J.num(c, "amount", 0)),
                        "CouponTypeDesc", "优惠券", "ConditionIntegral", J.integer(c, "integral", 0) + "积分", "CanExchage", !have,
                        "ExchageStatus", have ? "已兑换" : "兑换", "EndIntegralExchangeDesc", J.str(c, "enddate", "")));
            }
            return J.obj("Data", rows);
        });
        mym("Coupon/GetUserCoupon", true, (r, v, m) -> {
            JsonObject c = store.coupon(Store.parseInt(r.get("couponId"), -1));
            if (c == null) throw new IllegalArgumentException("优惠券不存在");
            if (J.array(m.data, "couponIds").contains(c.get("id"))) throw new IllegalArgumentException("您已领取过该券");
            int cost = J.integer(c, "integral", 0);
            if (J.integer(m.data, "integral", 0) < cost) throw new IllegalArgumentException("积分不足");
            m.data.addProperty("integral", J.integer(m.data, "integral", 0) - cost);
            if (cost > 0) {
                if (!m.data.has("integralRecords")) m.data.add("integralRecords", new JsonArray());
                m.data.getAsJsonArray("integralRecords").add(J.obj("ReMark", "兑换" + J.str(c, "name", ""), "RecordDate", Store.now(), "Integral", String.valueOf(-cost)));
            }
            if (!m.data.has("couponIds")) m.data.add("couponIds", new JsonArray());
            m.data.getAsJsonArray("couponIds").add(J.integer(c, "id", 0));
            return "";
        });
        mym("Coupon/GetCouponDetail", true, (r, v, m) -> {
            JsonObject c = store.coupon(Store.parseInt(r.get("couponId"), -1));
            if (c == null) throw new IllegalArgumentException("优惠券不存在");
            return J.obj("CouponId", String.valueOf(J.integer(c, "id", 0)), "Price", J.money2(J.num(c, "amount", 0)), "Remark", J.str(c, "summary", ""),
                    "StartTime", J.str(c, "startdate", ""), "ClosingTime", J.str(c, "enddate", ""),
                    "OrderUseLimit", J.num(c, "condition", 0), "UseArea", J.array(c, "cateIds").size() + J.array(c, "shopIds").size() > 0 ? 1 : 0);
        });
        // Points: a daily sign-in adds site.signPoints once a day (signDates), kept with its record (integralRecords)
        mym("membercenter/GetSignInDetail", true, (r, v, m) -> {
            java.time.LocalDate day = java.time.LocalDate.now();
            boolean today = J.array(m.data, "signDates").contains(new com.google.gson.JsonPrimitive(day.toString()));
            if (!today) day = day.minusDays(1);
            int streak = 0;
            while (J.array(m.data, "signDates").contains(new com.google.gson.JsonPrimitive(day.minusDays(streak).toString()))) streak++;
            return J.obj("MemberAvailableIntegrals", J.integer(m.data, "integral", 0), "IsEnable", true,
                    "CurSignDurationDay", streak, "IsCurSign", today);
        });
        mym("membercenter/Sign", true, (r, v, m) -> {
            String today = java.time.LocalDate.now().toString();
            if (!m.data.has("signDates")) m.data.add("signDates", new JsonArray());
            if (m.data.getAsJsonArray("signDates").contains(new com.google.gson.JsonPrimitive(today))) throw new IllegalArgumentException("今日已签到");
            m.data.getAsJsonArray("signDates").add(today);
            int points = J.integer(store.site, "signPoints", 0);
            m.data.addProperty("integral", J.integer(m.data, "integral", 0) + points);
            if (!m.data.has("integralRecords")) m.data.add("integralRecords", new JsonArray());
            m.data.getAsJsonArray("integralRecords").add(J.obj("ReMark", "每日签到", "RecordDate", Store.now(), "Integral", String.valueOf(points)));
            return "";
        });
        mym("MemberCenter/GetIntegralRecordListSmall", true, (r, v, m) -> {
            JsonArray rows = new JsonArray();
            JsonArray all = J.array(m.data, "integralRecords");
            for (int i = all.size() - 1; i >= 0; i--) rows.add(all.get(i));
            return J.obj("rows", rows, "total", rows.size(), "MemberAvailableIntegrals", J.integer(m.data, "integral", 0));
        });
        // Invite records: per invite season (seed site.inviteActives) the friends the member invited (its invitees)
        mym("Invite/GetInviteActiveRecord", true, (r, v, m) -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : J.array(store.site, "inviteActives")) {
                JsonObject a = e.getAsJsonObject();
                int count = 0;
                for (JsonElement i : J.array(m.data, "invitees")) if (J.integer(i.getAsJsonObject(), "activeId", 0) == J.integer(a, "id", 0)) count++;
                rows.add(J.obj("ActiveId", String.valueOf(J.integer(a, "id", 0)), "ActiveName", J.str(a, "name", ""),
                        "EndDate", J.str(a, "endDate", ""), "InviteTotalCnt", count));
            }
            return J.obj("rows", rows, "total", rows.size());
        });
        mym("Invite/GetInviteActiveDetails", true, (r, v, m) -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : J.array(m.data, "invitees")) {
                JsonObject i = e.getAsJsonObject();
                if (!String.valueOf(J.integer(i, "activeId", 0)).equals(r.get("ActiveId"))) continue;
                String phone = J.str(i, "phone", "");
                rows.add(J.obj("Nick", J.str(i, "nick", ""), "CellPhone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone,
                        "CreateEndDate", J.str(i, "date", "")));
            }
            return J.obj("rows", rows, "total", rows.size());
        });
        // after-sales: the refunds of the (legacy) order lines, as RefundApplication makes them too
        mym("MyOrderRefund/CheckJdIsCanAfsApply", true, (r, v, m) -> {
            if (store.order(m, Store.parseInt(r.get("orderId"), -1)) == null) throw new IllegalArgumentException("订单不存在");
            return J.obj("url", "");
        });
        mym("MyOrderRefund/GetOrderRefundModel", true, (r, v, m) -> {
            JsonObject[] line = LegacyApi.orderLine(m, r.getInt("itemId", -1));
            if (line == null || !String.valueOf(J.integer(line[0], "id", 0)).equals(r.get("orderId"))) throw new IllegalArgumentException("订单商品不存在");
            int status = J.integer(line[0], "status", -1), n = LegacyApi.refundable(line[1]);
            if (status < 1 || status > 3) throw new IllegalArgumentException("该订单不能申请售后");
            if (n < 1) throw new IllegalArgumentException("该商品已申请售后");
            JsonObject a = J.object(line[0], "address");
            JsonArray reasons = new JsonArray();
            for (JsonElement e : J.array(store.seed, "refundReasons")) reasons.add(J.obj("AfterSalesText", e.getAsString()));
            return J.obj("AllowEdit", true, "AllowModes", J.arr(2, 3), "AllowPayTypes", J.arr(1, 2), "AllowReturn", J.arr(1, 2),
                    "AllowPickupWareTypes", new JsonArray(), "Reasons", reasons, "MaxQuantity", n,
                    "MaxRefund", J.money(J.num(line[1], "price", 0) * n), "RefundPrice", J.num(line[1], "price", 0),
                    "OrderItemId", J.integer(line[1], "detailId", 0), "OrderShipAddress", J.str(a, "address", ""),
                    "Contact", J.str(a, "cnee_mobilephone", ""), "Person", J.str(a, "cnee", ""));
        });
        mym("MyOrderRefund/PostUploadAppletImage", true, (r, v, m) -> {
            if (r.files.isEmpty()) throw new IllegalArgumentException("请选择图片");
            String path = "img/refund/" + m.id() + "_" + System.nanoTime() + ".png";
            store.uploads.put("/" + path, r.files.get(0));
            return J.obj("Data", J.arr(J.obj("ImageUrl", v.img(path))));
        });
        mym("MyOrderRefund/PostApplyRefund", true, (r, v, m) -> {
            JsonObject[] line = LegacyApi.orderLine(m, r.getInt("OrderItemId", -1));
            if (line == null) throw new IllegalArgumentException("订单商品不存在");
            int status = J.integer(line[0], "status", -1);
            if (status < 1 || status > 3) throw new IllegalArgumentException("该订单不能申请售后");
            checkRefund(line[1], r, LegacyApi.refundable(line[1]));
            JsonObject f = LegacyApi.addRefund(line[1], 0, 0, "", "");
            takeRefund(r, f);
            return J.obj("RefundId", J.str(f, "no", ""));
        });
        mym("MyOrderRefund/GetList", true, (r, v, m) -> {
            java.util.List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonObject o : m.orders) {
                if (!r.get("OrderId").matches("0?") && !r.get("OrderId").equals(String.valueOf(J.integer(o, "id", 0)))) continue;
                for (JsonElement e : J.array(o, "items")) {
                    for (JsonElement f : J.array(e.getAsJsonObject(), "refunds")) rows.add(0, refundView(v, o, e.getAsJsonObject(), f.getAsJsonObject()));
                }
            }
            rows.sort((a, b) -> J.str(b, "DateCreated", "").compareTo(J.str(a, "DateCreated", "")));
            int size = Math.max(1, r.getInt("pageSize", 20)), from = (Math.max(1, r.getInt("pageIndex", 1)) - 1) * size;
            return J.obj("Data", J.arr(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))), "Total", rows.size());
        });
        mym("MyOrderRefund/GetRefundDetail", true, (r, v, m) -> {
            JsonObject[] f = refundOf(m, r.get("refundId"));
            if (f == null) throw new IllegalArgumentException("售后记录不存在");
            return refundView(v, f[0], f[1], f[2]);
        });
        // order reviews (MymOrderCommentActivity): one a product of a delivered order, then appended to
        mym("MyComment/GetComment", true, (r, v, m) -> {
            JsonArray products = new JsonArray(), ids = new JsonArray();
            for (JsonElement e : J.array(toReview(m, r.get("orderId")), "items")) {
                products.add(J.obj("Image", v.cover(J.integer(e.getAsJsonObject(), "productId", 0)), "ProductName", J.str(e.getAsJsonObject(), "name", "")));
                ids.add(J.integer(e.getAsJsonObject(), "detailId", 0));
            }
            return J.obj("Product", products, "orderItemIds", ids);
        });
        mym("MyComment/PostAddComment", true, (r, v, m) -> {
            JsonObject body = com.google.gson.JsonParser.parseString(r.get("Jsonstr")).getAsJsonObject();
            JsonObject o = toReview(m, J.str(body, "orderId", ""));
            for (JsonElement e : J.array(body, "productComments")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject[] line = LegacyApi.orderLine(m, Store.parseInt(J.str(c, "orderItemId", ""), -1));
                if (line == null || line[0] != o) throw new IllegalArgumentException("订单商品不存在");
                int mark = J.integer(c, "mark", 5);
                LegacyApi.addReview(store, m, o, J.integer(line[1], "productId", 0), mark >= 4 ? 1 : mark == 3 ? 2 : 3, J.str(c, "content", ""), J.array(c, "Images"));
            }
            o.addProperty("status", 4);
            return "";
        });
        mym("MyComment/GetAppendComment", true, (r, v, m) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : J.array(store.seed, "reviews")) {
                JsonObject c = e.getAsJsonObject();
                if (J.integer(c, "memberId", 0) != m.id() || !String.valueOf(J.integer(c, "orderId", 0)).equals(r.get("orderId")) || c.has("appendContent")) continue;
                JsonArray images = new JsonArray();
                for (JsonElement i : J.array(c, "images")) images.add(J.obj("CommentImage", v.img(i.getAsString())));
                out.add(J.obj("CommentId", J.integer(c, "id", 0), "ThumbnailsUrl", v.cover(J.integer(c, "productId", 0)),
                        "EvaluationContent", J.str(c, "content", ""), "EvaluationTime", J.str(c, "dateCreated", ""), "CommentImages", images));
            }
            if (out.size() == 0) throw new IllegalArgumentException("暂无可追加评论的商品");
            return out;
        });
        mym("MyComment/PostAppendComment", true, (r, v, m) -> {
            for (JsonElement e : com.google.gson.JsonParser.parseString(r.get("productCommentsJSON")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject(), c = null;
                for (JsonElement x : J.array(store.seed, "reviews")) {
                    if (J.str(x.getAsJsonObject(), "id", "").equals(J.str(a, "Id", "")) && J.integer(x.getAsJsonObject(), "memberId", 0) == m.id()) c = x.getAsJsonObject();
                }
                if (c == null) throw new IllegalArgumentException("评论不存在");
                c.addProperty("appendContent", J.str(a, "AppendContent", ""));
                c.addProperty("appendDate", Store.now());
                c.add("appendImages", J.array(a, "Images"));
            }
            return "";
        });
        // the detail's message (14) and cancel (15), the apply form's edit (16)
        mym("MyOrderRefund/PostApplySaleReturnDetail", true, (r, v, m) -> {
            JsonObject[] f = refundOf(m, r.get("RefundId"));
            if (f == null) throw new IllegalArgumentException("售后记录不存在");
            if (J.integer(f[2], "status", 0) != 0) throw new IllegalArgumentException("该售后已关闭");
            int op = r.getInt("Operation", 0);
            if (op == 16) {
                checkRefund(f[1], r, LegacyApi.refundable(f[1]) + J.integer(f[2], "quantity", 0));
                takeRefund(r, f[2]);
            } else if (op == 15) {
                f[2].addProperty("status", 4);
            } else if (op != 14) {
                throw new IllegalArgumentException("不支持的操作");
            }
            J.array(f[2], "logs").add(J.obj("OperateDate", Store.now(), "Operation", op == 14 ? "买家留言" : op == 15 ? "买家撤销申请" : "买家修改申请",
                    "Remark", r.get("OperationComment"), "CertPic", new JsonArray()));
            return "";
        });
        mym("Home/GetDisplayStoreList", false, this::storeList);
        mym("CommunityStore/GetProductDetail", false, (r, v, m) -> {
            JsonObject p = store.product(r.getInt("productId", 0));
            if (p == null) throw new IllegalArgumentException("商品不存在或已下架");
            int id = J.integer(p, "id", 0);
            return J.obj("ProductId", id, "ProductName", J.str(p, "name", ""), "ShortDescription", J.str(p, "summary", ""),
                    "MinSalePrice", J.money2(store.unitPrice(p)), "MarketPrice", J.money2(J.num(p, "originalPrice", 0)),
                    "Stock", store.stock(p), "ImagePath", v.cover(id));
        });
        // One sku per processing option (SkuId "productId_psid"), or "productId_0" when it has none.
        mym("CommunityStore/GetProductSkus", false, (r, v, m) -> {
            JsonObject p = store.product(r.getInt("productId", 0));
            JsonArray out = new JsonArray();
            if (p == null) return out;
            int id = J.integer(p, "id", 0);
            for (JsonElement e : J.array(p, "ps")) {
                JsonObject ps = e.getAsJsonObject();
                out.add(J.obj("SkuId", id + "_" + J.integer(ps, "id", 0), "SkuName", J.str(ps, "name", ""),
                        "SalePrice", J.money2(store.unitPrice(p) + J.num(ps, "price", 0)), "Stock", store.stock(p)));
            }
            if (out.size() == 0) out.add(J.obj("SkuId", id + "_0", "SkuName", J.str(p, "specification", ""),
                    "SalePrice", J.money2(store.unitPrice(p)), "Stock", store.stock(p)));
            return out;
        });
        // MymCommentListActivity: the product's reviews under a filter (see reviewIs) and the count of each filter
        mym("product/GetStatisticsReview", false, (r, v, m) -> {
            int[] n = new int[6];
            for (JsonObject c : store.reviewsOf(r.getInt("ProductId", 0))) for (int t = 0; t < 6; t++) if (reviewIs(c, t)) n[t]++;
            return J.obj("reviewNum", n[0], "reviewNum1", n[1], "reviewNum2", n[2], "reviewNum3", n[3], "reviewNumImg", n[4],
                    "appendReviewNum", n[5], "productName", J.str(store.product(r.getInt("ProductId", 0)), "name", ""));
        });
        mym("product/GetLoadReview", false, (r, v, m) -> {
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            for (JsonObject c : store.reviewsOf(r.getInt("ProductId", 0))) if (reviewIs(c, r.getInt("type", 0))) list.add(c);
            int size = Math.max(1, r.getInt("PageSize", 10));
            JsonArray page = new JsonArray();
            for (int i = (Math.max(1, r.getInt("PageIndex", 1)) - 1) * size; i < list.size() && page.size() < size; i++) {
                JsonObject c = list.get(i), row = J.obj("UserName", J.str(c, "nickname", ""), "Picture", v.img(J.str(c, "avatarUrl", "")),
                        "ReviewDate", J.str(c, "dateCreated", ""), "Score", 7 - 2 * Math.min(3, J.integer(c, "score", 1)),
                        "ReviewText", J.str(c, "content", ""), "ReplyText", J.str(c, "replyContent", ""));
                for (int k = 0; k < J.array(c, "images").size() && k < 5; k++) row.addProperty("ImageUrl" + (k + 1), v.img(J.array(c, "images").get(k).getAsString()));
                page.add(row);
            }
            return J.obj("Data", page, "Total", list.size());
        });
        // MymStoreListActivity: the branches that carry the product, with the distance from fromLatLng ("lat,lng")
        mym("CommunityStore/GetProductStoreList", false, (r, v, m) -> {
            JsonObject p = store.product(r.getInt("productId", 0));
            if (p == null) throw new IllegalArgumentException("商品不存在或已下架");
            String[] from = r.get("fromLatLng").split(",");
            JsonArray all = new JsonArray();
            for (JsonElement s : J.array(store.seed, "stores")) {
                for (JsonElement b : J.array(s.getAsJsonObject(), "branches")) {
                    JsonObject br = b.getAsJsonObject();
                    if (!J.array(p, "branchIds").contains(br.get("id"))) continue;
                    all.add(J.obj("ShopBranchId", J.integer(br, "id", 0), "ShopBranchName", J.str(br, "name", ""),
                            "AddressDetail", J.str(br, "address", ""), "Latitude", J.num(br, "lat", 0), "Longitude", J.num(br, "lng", 0),
                            "DistanceUnit", from.length == 2 ? LegacyApi.distanceText(Store.parseDouble(from[0], 0),
                                    Store.parseDouble(from[1], 0), J.num(br, "lat", 0), J.num(br, "lng", 0)) : ""));
                }
            }
            int size = Math.max(1, r.getInt("pageSize", 20));
            JsonArray page = new JsonArray();
            for (int i = (Math.max(1, r.getInt("pageNo", 1)) - 1) * size; i < all.size() && page.size() < size; i++) page.add(all.get(i));
            return J.obj("Stores", page, "Total", all.size());
        });
        // the products of a category (MymCateShopListActivity) and of a keyword search (MymSearchActivity)
        mym("Home/GetStoreProductListLevel3", false, this::productList);
        mym("Home/GetStoreProductList", false, this::productList);
        // a branch's or a showcase's page (MymShowcaseActivity) and the search inside it (MymSearchActivity)
        mym("Home/GetSelfStoreProductList", false, (r, v, m) -> shelfPage(r, v, false));
        mym("Home/GetShowCaseProductList", false, (r, v, m) -> shelfPage(r, v, true));
        mym("Home/GetShopBranchCategories", false, (r, v, m) -> shelfCategories(false, r.getInt("shopBranchId", 0)));
        mym("Home/GetShowCategories", false, (r, v, m) -> shelfCategories(true, r.getInt("shopBranchId", 0)));
        // the seller centre (MymCommerceCenterActivity), its applications, status and feature pages
        fenxiao("StoreHome/GetStoreManager", (r, v, m) -> {
            JsonObject sc = applicationOf(m, "showcases"), shop = applicationOf(m, "storeApplies");
            int scStatus = sc == null ? 0 : J.integer(sc, "status", 0), shopStatus = shop == null ? 0 : J.integer(shop, "status", 0);
            String[] texts = {"未开通", "已开通", "审核中", "未通过"};
            java.util.Set<Integer> orders = new java.util.HashSet<>();
            double amount = 0;
            for (JsonObject[] sale : showcaseSales(sc)) {
                orders.add(J.integer(sale[0], "id", 0));
                amount += lineAmount(sale[1]);
            }
            JsonArray products = new JsonArray();
            for (JsonObject p : shelf(true, sc == null ? 0 : J.integer(sc, "id", 0))) products.add(J.obj("ProductImage", v.cover(J.integer(p, "id", 0))));
            return J.obj("showCaseStatus", scStatus, "openStoreStatus", shopStatus,
                    "ShowCaseAduitReason", sc == null ? "" : J.str(sc, "reason", ""), "StoreAuditReason", shop == null ? "" : J.str(shop, "reason", ""),
                    "ShopBranchId", sc == null ? "0" : String.valueOf(J.integer(sc, "id", 0)),
                    "OpenStoreRule", "开店需审核，审核通过后可上架商品", "ShowCaseRule", "开通橱窗后可挑选商品带货",
                    "orderAmount", J.money2(amount), "ordercnt", orders.size(), "productcnt", products.size(),
                    "showCaseStatusxt", texts[scStatus], "openStoreStatusTxt", texts[shopStatus], "products", products,
                    "bindShopList", new JsonArray());
        });
        fenxiao("StoreRegister/PostShowCaseApply", (r, v, m) -> apply(r, m, "showcases", "ShowCaseName", "ShopDesc"));
        fenxiao("StoreRegister/PostOpenStoreApply", (r, v, m) -> apply(r, m, "storeApplies", "StoreName", "Address"));
        fenxiao("StoreProduct/GetShowCaseProductList", (r, v, m) -> {
            JsonObject sc = applicationOf(m, "showcases");
            JsonArray rows = new JsonArray();
            for (JsonObject p : shelf(true, sc == null ? 0 : J.integer(sc, "id", 0))) rows.add(goods(v, p));
            return J.obj("rows", rows, "total", rows.size());
        });
        fenxiao("StoreProduct/GetBatchUnSale", (r, v, m) -> {
            JsonObject sc = applicationOf(m, "showcases");
            if (sc == null || J.integer(sc, "status", 0) != 1) throw new IllegalArgumentException("橱窗未开通");
            for (int id : Store.intList(r.get("productIds"))) J.array(sc, "productIds").remove(new com.google.gson.JsonPrimitive(id));
            return true;
        });
        fenxiao("StoreCapital/GetCapital", (r, v, m) -> {
            JsonObject sc = applicationOf(m, "showcases");
            double rate = sc == null ? 0 : J.num(sc, "commissionRate", 0), paid = 0, all = 0;
            for (JsonObject[] sale : showcaseSales(sc)) {
                all += lineAmount(sale[1]) * rate;
                if (J.integer(sale[0], "status", 0) >= 1) paid += lineAmount(sale[1]) * rate;
            }
            return J.obj("Balance", J.money2(paid), "FreezeAmount", J.money2(all - paid), "TotalAmount", J.money2(all));
        });
        fenxiao("StoreCapital/GetCommunityCapitalRecords", (r, v, m) -> {
            JsonObject sc = applicationOf(m, "showcases");
            JsonArray rows = new JsonArray();
            for (JsonObject[] sale : showcaseSales(sc)) {
                rows.add(J.obj("Remark", "订单 " + J.str(sale[0], "orderNo", "") + " 佣金", "CreateTime", J.str(sale[0], "datecreated", ""),
                        "Amount", J.money2(lineAmount(sale[1]) * J.num(sc, "commissionRate", 0))));
            }
            return J.obj("rows", rows, "total", rows.size());
        });
        fenxiao("StoreStatistics/GetStoreCommerceOrderStatistic", (r, v, m) -> {
            java.util.Set<Integer> orders = new java.util.HashSet<>(), today = new java.util.HashSet<>();
            double amount = 0, todayAmount = 0;
            for (JsonObject[] sale : showcaseSales(applicationOf(m, "showcases"))) {
                orders.add(J.integer(sale[0], "id", 0));
                amount += lineAmount(sale[1]);
                if (J.str(sale[0], "datecreated", "").startsWith(Store.now().substring(0, 10))) {
                    today.add(J.integer(sale[0], "id", 0));
                    todayAmount += lineAmount(sale[1]);
                }
            }
            return J.obj("orderAmount", J.money2(amount), "orderCount", orders.size(),
                    "todayOrderAmount", J.money2(todayAmount), "todayOrderCount", today.size());
        });
        fenxiao("StoreStatistics/GetStoreCommerceProductStatistic", (r, v, m) -> {
            JsonObject sc = applicationOf(m, "showcases");
            int sold = 0;
            for (JsonObject[] sale : showcaseSales(sc)) sold += J.integer(sale[1], "quantity", 0);
            return J.obj("productCount", shelf(true, sc == null ? 0 : J.integer(sc, "id", 0)).size(), "saleCount", sold);
        });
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
