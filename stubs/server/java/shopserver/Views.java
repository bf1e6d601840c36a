/*
 * Part of the stand-in for the shop's backend: turns the in-memory shop into the JSON shapes the
 * app's callers read (product items, the cart, orders, addresses, the login record). Image fields
 * are absolute URLs on this server.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Views {
    private final Store store;
    private final String base;

    Views(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    /** An image path from the data file as an absolute URL on this server ("" stays ""). */
    String img(String path) {
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** A link from the data file: site-relative paths become absolute; app links stay as they are. */
    String link(String path) {
        if (path == null || path.isEmpty()) return "";
        return path.startsWith("h5/") ? base + path : path;
    }

    String cover(int productId) {
        return img("img/p/" + productId + ".png");
    }

    JsonArray labels(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonObject d : store.discountsOf(J.integer(p, "id", 0))) {
            String color = J.str(d, "color", "#FF4040");
            out.add(J.obj("id", J.integer(d, "id", 0), "name", J.str(d, "typeName", ""),
                    "color", color, "faceColor", "#FFFFFF", "solid", true));
        }
        for (JsonElement t : J.array(p, "tags")) {
            out.add(J.obj("id", 0, "name", t.getAsString(), "color", "#22AA55",
                    "faceColor", "#22AA55", "solid", false));
        }
        return out;
    }

    JsonArray discounts(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonObject d : store.discountsOf(J.integer(p, "id", 0))) {
            out.add(J.obj("id", J.integer(d, "id", 0), "name", J.str(d, "name", ""),
                    "discounttypename", J.str(d, "typeName", ""), "summary", J.str(d, "summary", ""),
                    "shopIds", J.join(J.array(d, "productIds")), "shopCateIds", "", "selected", false));
        }
        return out;
    }

    /** Processing options (the "ps" arrays): cover and unit filled from the product. */
    JsonArray ps(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.array(p, "ps")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("coverUrl", cover(J.integer(p, "id", 0)));
            o.addProperty("unit", J.str(p, "unit", ""));
            o.addProperty("quantity", 1);
            if (!o.has("amount")) o.addProperty("amount", J.str(o, "price", "0.00"));
            out.add(o);
        }
        return out;
    }

    String defaultMachiningTag(JsonObject p) {
        for (JsonElement e : J.array(p, "ps")) {
            if (J.bool(e.getAsJsonObject(), "is_default")) return J.str(e.getAsJsonObject(), "name", "");
        }
        return "";
    }

    String daySoldOutTitle(JsonObject p) {
        return store.stock(p) <= 0 ? "今日售罄" : "";
    }

    /**
     * One product as the list screens read it (search, category, home, recommendations): the
     * union of the keys of SearchService's Item, RecommondBean and HomeBean's item beans.
     */
    JsonObject item(JsonObject p) {
        int id = J.integer(p, "id", 0);
        int cateId = J.integer(p, "cateId", 0);
        JsonObject cate = store.categories.get(cateId);
        double price = store.unitPrice(p);
        double original = J.num(p, "originalPrice", price);
        String unit = J.str(p, "unit", "");
        String spec = J.str(p, "specification", "");
        List<JsonObject> ds = store.discountsOf(id);
        JsonObject o = J.obj(
                "id", id, "productId", id, "shopId", id, "cateId", String.valueOf(cateId),
                "cateName", J.str(cate, "name", ""), "name", J.str(p, "name", ""),
                "nameUnit", J.str(p, "name", "") + " " + spec,
                "coverUrl", cover(id), "tagImgUrl", "", "tagFloatImgUrl", "",
                "price", price, "originalPrice", original, "priceMax", J.money2(price),
                "originalPriceMax", original, "displayPrice", J.money2(price),
                "displaPriceMax", J.money2(price), "displayOriginalPrice", J.money2(original),
                "unit", unit, "summary", J.str(p, "summary", ""), "specification", spec,
                "quantity", store.stock(p), "stock", store.stock(p),
                "maxWeight", J.num(p, "maxWeight", 0), "isStepByMaxWeight", J.integer(p, "isStepByMaxWeight", 0),
                "machiningTags", J.join(J.array(p, "machiningTags")),
                "defaultMachiningTag", defaultMachiningTag(p), "ps", ps(p),
                "labels", labels(p), "discounts", discounts(p),
                "discountid", ds.isEmpty() ? 0 : J.integer(ds.get(0), "id", 0),
                "properties", J.obj("specification", spec,
                        "placeOfProduction", J.str(p, "placeOfProduction", ""), "brand", J.str(p, "brand", "")),
                "daySoldOutTitle", daySoldOutTitle(p), "url", "", "JdSkuId", 0, "jdSkuId", 0,
                "ReceiveTimeStr", receiveTime(), "receiveTimeStr", receiveTime(),
                "scorerate", store.scoreRate(id), "activities", activities(ds), "type", 1,
                "buyCount", J.integer(p, "sold", 0), "isoffline", false);
        return o;
    }

    /**
     * A limited-time product as HomeBean's LimitProductBean reads it: machiningTags as
     * [{id,name}], isStepByMaxWeight as a boolean and maxWeight as a whole number.
     */
    JsonObject limitItem(JsonObject p) {
        JsonObject o = item(p);
        JsonArray tags = new JsonArray();
        for (JsonElement t : J.array(p, "machiningTags")) tags.add(J.obj("id", tags.size() + 1, "name", t.getAsString()));
        o.add("machiningTags", tags);
        o.addProperty("isStepByMaxWeight", J.integer(p, "isStepByMaxWeight", 0) == 1);
        o.addProperty("maxWeight", (int) Math.ceil(J.num(p, "maxWeight", 0)));
        o.addProperty("limitStock", J.integer(p, "limitStock", 0));
        return o;
    }

    private JsonArray activities(List<JsonObject> ds) {
        JsonArray a = new JsonArray();
        for (JsonObject d : ds) a.add(J.obj("name", J.str(d, "name", "")));
        return a;
    }

    String receiveTime() {
        return "明日 " + J.str(J.array(store.site, "deliverTimers").size() > 0
                ? J.array(store.site, "deliverTimers").get(0).getAsJsonObject() : null, "detime", "09:00-12:00") + " 送达";
    }

    /** The login record every login route answers with (LoginUtils reads all of it). */
    JsonObject loginData(Store.Member m, String token) {
        JsonObject d = m.data;
        JsonArray list = new JsonArray();
        for (JsonElement e : m.addresses()) {
            JsonObject a = e.getAsJsonObject();
            list.add(J.obj("id", J.integer(a, "id", 0), "name", J.str(a, "name", ""),
                    "longitude", J.str(a, "longitude", ""), "latitude", J.str(a, "latitude", ""),
                    "isdefault", J.bool(a, "isdefault"), "deliverSiteId", String.valueOf(store.addressSite(a))));
        }
        JsonObject invite = J.object(store.site, "invite");
        return J.obj("token", token, "memberid", m.id(), "nickname", J.str(d, "nickname", ""),
                "mobilephone", m.phone(), "job", J.str(d, "job", ""), "location", J.str(d, "location", ""),
                "inviteQrCodeUrl", img("img/qr/invite_" + m.id() + ".png"),
                "gender", J.str(d, "gender", "0"), "avatarUrl", img(J.str(d, "avatarUrl", "")),
                "shoppingcart_count", store.cartCount(m), "birthday", J.str(d, "birthday", ""),
                "openid", token,
                // what MymSession.save(data) reads, so the belsatec side shares this session
                "mymToken", token, "mymProvider", "WeiXinSmallProg", "mymAppId", "0", "mymLoginSuccess", true,
                "DefalutShippingAddress", mymAddress(store.defaultAddress(m)),
                "invite", J.obj("url", link(J.str(invite, "url", "")) + "?memberid=" + m.id(),
                        "icon", img(J.str(invite, "icon", "")), "title", J.str(invite, "title", ""),
                        "image", img(J.str(invite, "image", ""))),
                "addresslist", list);
    }

    /** An address in the belsatec casing (Id, AddressPath, AddressNo, ...), or {} when none. */
    JsonObject mymAddress(JsonObject a) {
        if (a == null) return new JsonObject();
        return J.obj("Id", J.integer(a, "id", 0), "AddressPath", J.str(a, "province", "") + J.str(a, "city", "") + J.str(a, "area", ""),
                "AddressNo", J.str(a, "address", ""), "AddressDetail", J.str(a, "address", ""),
                "ContactUser", J.str(a, "cnee", ""), "ContactPhone", J.str(a, "cnee_mobilephone", ""),
                "Latitude", J.num(a, "latitude", 0), "Longitude", J.num(a, "longitude", 0), "IsDefault", J.bool(a, "isdefault"));
    }

    /** One saved address as the address screens read it. */
    JsonObject address(JsonObject a) {
        return J.obj("id", J.integer(a, "id", 0), "name", J.str(a, "name", ""),
                "cnee", J.str(a, "cnee", ""), "cnee_mobilephone", J.str(a, "cnee_mobilephone", ""),
                "cneeMobilePhone", J.str(a, "cnee_mobilephone", ""),
                "province", J.str(a, "province", ""), "city", J.str(a, "city", ""),
                "area", J.str(a, "area", ""), "address", J.str(a, "address", ""),
                "latitude", J.num(a, "latitude", 0), "longitude", J.num(a, "longitude", 0),
                "isdefault", J.bool(a, "isdefault"), "deliverSiteId", String.valueOf(store.addressSite(a)),
                "inArea", store.addressSite(a) > 0);
    }

    // ----- cart -----------------------------------------------------------------------------

    /** The cart lines' prices and the cart totals the cart and order-confirm screens read. */
    JsonObject cart(Store.Member m, List<Integer> removeIds) {
        JsonArray inArea = new JsonArray();
        JsonArray invalid = new JsonArray();
        double amount = 0, original = 0, fullBase = 0;
        int quantity = 0, selectedQuantity = 0, kinds = 0;
        boolean allSelected = !m.cart.isEmpty();
        JsonObject full = store.fullCut(m);
        List<Integer> fullIds = new ArrayList<>();
        if (full != null) for (JsonElement e : J.array(full, "productIds")) fullIds.add(e.getAsInt());
        // a trade-in's goods make a section of their own; the swaps taken go with its first line (additionals)
        java.util.Map<Integer, JsonArray> swapItems = new java.util.LinkedHashMap<>(), swapsTaken = new java.util.HashMap<>();
        java.util.Map<Integer, Double> swapBase = new java.util.HashMap<>();
        for (Store.CartLine l : m.cart) {
            if (removeIds.contains(l.scid)) continue;
            JsonObject p = store.product(l.productId);
            if (p == null) continue;
            boolean valid = store.stock(p) >= l.quantity;
            JsonObject it = cartItem(l, p, valid);
            if (!valid) {
                invalid.add(it);
                continue;
            }
            JsonObject swap = l.swapOf > 0 ? null : store.swapDiscountOf(l.productId, false);
            if (l.swapOf > 0) {
                it.addProperty("discountKey", J.str(store.swapDiscount(l.swapOf), "key", ""));
                swapsTaken.computeIfAbsent(l.swapOf, k -> new JsonArray()).add(it);
            } else if (swap != null) {
                swapItems.computeIfAbsent(J.integer(swap, "id", 0), k -> new JsonArray()).add(it);
                if (l.selected) swapBase.merge(J.integer(swap, "id", 0), store.unitPrice(p) * l.quantity, Double::sum);
            } else inArea.add(it);
            quantity += l.quantity;
            kinds++;
            if (!l.selected) {
                allSelected = false;
                continue;
            }
            selectedQuantity += l.quantity;
            double line = store.linePrice(l, p) * l.quantity;
            amount += line;
            original += J.num(p, "originalPrice", store.unitPrice(p)) * l.quantity;
            if (fullIds.contains(l.productId) && (l.discountId == 0 || l.discountId == J.integer(full, "id", 0))) fullBase += line;
        }
        double cheap = 0;
        String requireTips = "";
        if (full != null) {
            double need = J.num(full, "requireAmount", 0);
            if (fullBase >= need && fullBase > 0) cheap = J.num(full, "cutAmount", 0);
            else if (fullBase > 0) requireTips = "再买 " + J.money2(need - fullBase) + " 元可减 " + J.money2(J.num(full, "cutAmount", 0)) + " 元";
        }
        double realAmount = Math.max(0, amount - cheap);
        double freeAt = J.num(store.site, "freeFreightAmount", 0);
        double fee = realAmount > 0 && realAmount < freeAt ? J.num(store.site, "freightFee", 0) : 0;
        JsonArray sections = new JsonArray();
        for (java.util.Map.Entry<Integer, JsonArray> e : swapsTaken.entrySet()) if (!swapItems.containsKey(e.getKey())) inArea.addAll(e.getValue());
        // the trade-in sections lead: the confirmation files a later line of a package without its additionals (its swaps)
        for (java.util.Map.Entry<Integer, JsonArray> e : swapItems.entrySet()) {
            JsonObject d = store.swapDiscount(e.getKey());
            double need = J.num(d, "requireAmount", 0) - swapBase.getOrDefault(e.getKey(), 0.0);
            e.getValue().get(0).getAsJsonObject().add("additionals", swapsTaken.getOrDefault(e.getKey(), new JsonArray()));
            sections.add(J.obj("id", e.getKey(), "name", J.str(d, "name", ""), "tag", J.str(d, "typeName", ""), "dcid", e.getKey(),
                    "discountKey", J.str(d, "key", ""), "discountName", J.str(d, "name", ""), "styleName", "",
                    "goButtonText", need > 0 ? "去凑单" : "去换购", "requireAmountTips", need > 0 ? J.money2(need) + "元" : "",
                    "limitedNumber", J.integer(d, "limitedNumber", 1), "accord", need <= 0, "supportAllProducts", false,
                    "items", e.getValue(), "sections", new JsonArray()));
        }
        if (inArea.size() > 0) {
            sections.add(section(1, "配送商品", "配送", inArea, requireTips, full));
        }
        if (invalid.size() > 0) {
            sections.add(section(-1, "失效商品", "失效", invalid, "", null));
        }
        // The collect-order bar: while the selected goods miss free delivery, offer in-stock
        // products that are not in the cart yet, cheapest first.
        JsonArray collect = new JsonArray();
        if (fee > 0) {
            List<JsonObject> offer = new ArrayList<>();
            for (JsonObject p : store.products.values()) {
                boolean inCart = false;
                for (Store.CartLine l : m.cart) if (l.productId == J.integer(p, "id", 0)) inCart = true;
                if (!inCart && store.stock(p) > 0) offer.add(p);
            }
            offer.sort(java.util.Comparator.comparingDouble(store::unitPrice));
            for (int i = 0; i < offer.size() && i < 6; i++) collect.add(item(offer.get(i)));
        }
        JsonObject feetips = J.obj("isDisPlay", fee > 0 ? 1 : 0,
                "tips", fee > 0 ? "凑单免运费" : "已免运费",
                "requireAmountTips", fee > 0 ? "再买 <font color='#FF4040'>" + J.money2(freeAt - realAmount) + "</font> 元免运费" : "",
                "productlist", collect);
        return J.obj("sections", sections, "amount", original, "cheap", cheap + (original - amount),
                "realAmount", realAmount, "originalAmount", original, "freight", fee,
                "quantity", selectedQuantity, "totalQuantity", quantity, "kindCount", kinds,
                "allSelected", allSelected, "feetips", feetips, "fullCutTips", requireTips,
                "freightDescription", "满 " + J.money2(freeAt) + " 元免运费，不满收 " + J.money2(J.num(store.site, "freightFee", 0)) + " 元",
                "gift", giftOffer(m, amount));
    }

    /**
     * The site's cart gift (cartGift), offered once the selected goods reach its amount while it is
     * in stock and not in the cart, unless the member asked not to be reminded (SET_NO_NOTICE).
     */
    private JsonArray giftOffer(Store.Member m, double amount) {
        JsonObject g = J.object(store.site, "cartGift");
        int id = J.integer(g, "productId", 0);
        JsonObject p = store.product(id);
        JsonArray out = new JsonArray();
        if (p == null || store.stock(p) <= 0 || J.bool(m.data, "noGiftNotice") || amount < J.num(g, "requireAmount", 0)) return out;
        for (Store.CartLine l : m.cart) if (l.productId == id) return out;
        out.add(J.obj("giftShopUrl", cover(id), "shopName", J.str(p, "name", ""), "giftshopId", id, "shopId", id));
        return out;
    }

    private JsonObject section(int id, String name, String tag, JsonArray items, String tips, JsonObject discount) {
        return J.obj("id", id, "name", name, "tag", tag,
                "dcid", discount == null ? 0 : J.integer(discount, "id", 0),
                "discountKey", discount == null ? "" : J.str(discount, "key", ""),
                "discountName", discount == null ? "" : J.str(discount, "name", ""),
                "styleName", discount == null ? "" : name, "goButtonText", tips.isEmpty() ? "" : "去凑单", "requireAmountTips", tips,
                "limitedNumber", 0, "accord", tips.isEmpty(), "supportAllProducts", discount != null,
                "items", items, "sections", discount == null ? new JsonArray() : sectionChoices(discount));
    }

    /** The whole-cart cuts a delivery section can take (AllDiscountDialog): the full cut and cartDiscounts. */
    JsonArray sectionChoices(JsonObject chosen) {
        JsonArray cuts = J.arr(store.discountByKey("full"));
        cuts.addAll(J.array(store.seed, "cartDiscounts"));
        JsonArray out = new JsonArray();
        for (JsonElement d : cuts) {
            int id = J.integer(d.getAsJsonObject(), "id", 0);
            out.add(J.obj("id", id, "name", J.str(d.getAsJsonObject(), "name", ""), "selected", id == J.integer(chosen, "id", 0)));
        }
        return out;
    }

    private JsonObject cartItem(Store.CartLine l, JsonObject p, boolean valid) {
        double price = store.linePrice(l, p);
        JsonArray ds = new JsonArray();
        for (JsonObject d : store.discountsOf(l.productId)) {
            ds.add(J.obj("id", J.integer(d, "id", 0), "name", J.str(d, "name", ""),
                    "selected", J.integer(d, "id", 0) == l.discountId));
        }
        JsonObject psChosen = null; // the processing option's block (加工服务) only on a line where one was chosen
        for (JsonElement e : J.array(p, "ps")) {
            if (J.integer(e.getAsJsonObject(), "id", -1) == l.psid) {
                psChosen = J.obj("id", l.psid, "name", J.str(e.getAsJsonObject(), "name", ""),
                        "price", J.str(e.getAsJsonObject(), "price", "0.00"), "quantity", l.quantity);
            }
        }
        return J.obj("scid", l.scid, "id", l.productId, "shopId", l.productId, "productId", l.productId,
                "name", J.str(p, "name", ""), "coverUrl", cover(l.productId),
                "price", price, "newPrice", price, "priceString", J.money2(price),
                "originalPrice", J.num(p, "originalPrice", price), "unit", J.str(p, "unit", ""),
                "specification", J.str(p, "specification", ""), "quantity", l.quantity,
                "stockquantity", store.stock(p), "selected", l.selected && valid, "show", true,
                "canclick", valid, "optional", valid, "isoffline", !valid, "removeConfirm", false,
                "discountId", l.discountId, "discountName", J.str(store.discount(l.discountId), "name", ""), "discounts", ds, "labels", labels(p),
                "machiningTags", l.machiningTags.isEmpty() ? J.str(psChosen, "name", "") : l.machiningTags, "maxWeight", J.num(p, "maxWeight", 0),
                "isStepByMaxWeight", J.integer(p, "isStepByMaxWeight", 0), "packageid", Store.packageId(p),
                "daySoldOutTitle", daySoldOutTitle(p), "errorTips", valid ? "" : "库存不足",
                "tagString", "", "additionals", new JsonArray(), "ps", psChosen,
                "deliverTimeDateStr", receiveTime(), "remarks", new JsonArray(), "remark", "",
                "selectTime", "", "inputVal", "");
    }

    // ----- orders ---------------------------------------------------------------------------

    static String statusName(int status) {
        switch (status) {
            case 0: return "待付款";
            case 1: return "待配送";
            case 2: return "配送中";
            case 3: return "待评价";
            case 4: return "已完成";
            case 5: return "已取消";
            default: return "处理中";
        }
    }

    /** An order as the order list rows read it (LOAD_ORDER / GET_ORDER_LIST_SEARCH). */
    JsonObject orderRow(JsonObject o) {
        int status = J.integer(o, "status", 0);
        JsonArray shops = new JsonArray();
        for (JsonElement e : J.array(o, "items")) shops.add(orderShop(e.getAsJsonObject()));
        JsonObject addr = J.object(o, "address");
        return J.obj("id", J.integer(o, "id", 0), "orderNo", J.str(o, "orderNo", ""),
                "tradeNo", J.str(o, "tradeNo", ""), "status", status, "statusName", statusName(status),
                "datecreated", J.str(o, "datecreated", ""), "amount", J.num(o, "amount", 0),
                "originalAmount", J.num(o, "originalAmount", 0), "discountAmount", J.num(o, "discountAmount", 0),
                "diffAmount", 0.0, "delivery", J.str(o, "delivery", ""), "isGiftCard", J.bool(o, "isGiftCard"),
                "isMym", false, "mymurl", "", "isVmc", J.bool(o, "isVmc"),
                "shopname", J.str(store.site, "name", ""),
                "address", J.obj("cnee", J.str(addr, "cnee", ""), "cneeMobilePhone", J.str(addr, "cnee_mobilephone", ""),
                        "name", J.str(addr, "name", ""), "address", J.str(addr, "address", "")),
                "shops", shops);
    }

    JsonObject orderShop(JsonObject it) {
        int pid = J.integer(it, "productId", 0);
        JsonObject p = store.product(pid);
        JsonObject chosen = new JsonObject();
        for (JsonElement e : J.array(p, "ps")) {
            if (J.integer(e.getAsJsonObject(), "id", -1) == J.integer(it, "psid", 0)) chosen = e.getAsJsonObject();
        }
        JsonObject row = J.obj("id", pid, "orderdetailid", J.integer(it, "detailId", 0), "name", J.str(it, "name", ""),
                "coverUrl", cover(pid), "price", J.num(it, "price", 0), "originalPrice", J.num(it, "originalPrice", 0),
                "quantity", J.integer(it, "quantity", 0), "unit", J.str(it, "unit", ""),
                "weight", 0.0, "maxWeight", p == null ? 0.0 : J.num(p, "maxWeight", 0),
                "isStepByMaxWeight", p == null ? 0 : J.integer(p, "isStepByMaxWeight", 0),
                "specification", J.str(it, "specification", ""), "amount", J.num(it, "amount", 0),
                "realamount", J.num(it, "amount", 0),
                "originalAmount", J.num(it, "originalPrice", 0) * J.integer(it, "quantity", 0),
                "diffAmount", 0.0, "cateid", p == null ? "" : J.str(p, "cateId", ""),
                "machiningTags", J.str(it, "machiningTags", ""), "labels", p == null ? new JsonArray() : labels(p));
        // the processing option's block (加工服务) only on a line where one was chosen
        if (chosen.size() > 0) row.add("ps", J.obj("id", J.integer(chosen, "id", 0), "name", J.str(chosen, "name", ""),
                "price", J.str(chosen, "price", "0.00"), "quantity", J.integer(it, "quantity", 0),
                "amount", "0.00", "unit", J.str(it, "unit", ""), "coverUrl", cover(pid), "is_default", J.bool(chosen, "is_default")));
        return row;
    }
}
