/*
 * Part of the stand-in for the shop's backend: the in-memory shop. It is seeded from
 * shopserver/data.json (catalogue, stores, discounts, coupons, vending machines, members) and
 * then holds what members do: sessions, SMS codes, carts, addresses and orders. Every answer is
 * computed from this state and the request; callers hold the Store's monitor while they use it.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {
    /** One line of a member's cart. */
    static final class CartLine {
        int scid;
        int productId;
        int quantity;
        boolean selected = true;
        int psid;
        String machiningTags = "";
        int discountId;
        /** The trade-in (swapDiscounts) that added the line at its swap price; 0 for a bought line. */
        int swapOf;
        final long added = System.currentTimeMillis();
    }

    /** A member with the things they do. The seed fields stay in {@link #data}. */
    static final class Member {
        final JsonObject data;
        final List<CartLine> cart = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
        final List<Integer> usedCoupons = new ArrayList<>();
        /** Followed products: product id to the price it was followed at. */
        final Map<Integer, Double> follows = new LinkedHashMap<>();
        /** Followed products the member pinned to the top of the list. */
        final List<Integer> tops = new ArrayList<>();
        /** Products the member asked to be reminded of when back in stock. */
        final List<Integer> reminds = new ArrayList<>();
        /** Price-drop alerts: product id to the price the member asked to be told of. */
        final Map<Integer, String> expectPrices = new LinkedHashMap<>();

        Member(JsonObject data) {
            this.data = data;
        }

        int id() {
            return J.integer(data, "id", 0);
        }

        String phone() {
            return J.str(data, "mobilephone", "");
        }

        JsonArray addresses() {
            if (!data.has("addresses")) data.add("addresses", new JsonArray());
            return data.getAsJsonArray("addresses");
        }

        double balance() {
            return J.num(data, "balance", 0);
        }

        double giftBalance() {
            return J.num(data, "giftBalance", 0);
        }
    }

    final JsonObject seed;
    final JsonObject site;
    final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, Integer> parentOf = new HashMap<>();
    /** Image codes handed out (belsatec Login/GetImageCheckCode): id to code. */
    final Map<String, String> imageCodes = new java.util.concurrent.ConcurrentHashMap<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    /** Uploaded images by their (normalised) path on this server. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    int nextScid = 1;
    private int nextOrderId = 1001;
    private int nextDetailId = 1;
    private int nextAddressId = 100;
    private int nextMemberId = 20001;

    private Store(JsonObject seed) {
        this.seed = seed;
        this.site = J.object(seed, "site");
        for (JsonElement e : J.array(seed, "products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(J.integer(p, "id", 0), p);
        }
        indexCategories(J.array(seed, "categories"), 0);
        for (JsonElement e : J.array(seed, "members")) {
            JsonObject m = e.getAsJsonObject();
            members.put(J.integer(m, "id", 0), new Member(m));
            for (JsonElement o : J.array(m, "orders")) members.get(J.integer(m, "id", 0)).orders.add(o.getAsJsonObject());
            for (JsonElement a : J.array(m, "addresses")) {
                nextAddressId = Math.max(nextAddressId, J.integer(a.getAsJsonObject(), "id", 0) + 1);
            }
        }
    }

    private void indexCategories(JsonArray level, int parent) {
        for (JsonElement e : level) {
            JsonObject c = e.getAsJsonObject();
            int id = J.integer(c, "id", 0);
            categories.put(id, c);
            parentOf.put(id, parent);
            indexCategories(J.array(c, "children"), id);
        }
    }

    /**
     * Reads the seed from the given file, else from the system property shop.data, else from
     * the class path resource shopserver/data.json, else from stubs/server/resources/shopserver/data.json.
     */
    static Store load(String file) throws IOException {
        String path = file != null ? file : System.getProperty("shop.data");
        if (path != null) {
            return new Store(parse(Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)));
        }
        InputStream in = Store.class.getClassLoader().getResourceAsStream("shopserver/data.json");
        if (in != null) {
            return new Store(parse(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
        Path fallback = Paths.get("stubs/server/resources/shopserver/data.json");
        return new Store(parse(Files.newBufferedReader(fallback, StandardCharsets.UTF_8)));
    }

    private static JsonObject parse(Reader reader) throws IOException {
        try (Reader r = reader) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ----- sessions and login -------------------------------------------------------------

    Member memberByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        Integer id = tokens.get(token);
        Member m = id == null ? null : members.get(id);
        return m == null || J.bool(m.data, "cancelled") ? null : m; // a cancelled account's sessions end
    }

    Member memberByPhone(String phone) {
        for (Member m : members.values()) {
            if (m.phone().equals(phone)) return m;
        }
        return null;
    }

    /** The member a third-party account (sign-in type and openid) was bound to by RegBind or LoginBind, or null. */
    Member memberByOpenid(String type, String openid) {
        if (openid.isEmpty()) return null;
        for (Member m : members.values()) {
            if (J.array(m.data, "openids").contains(new com.google.gson.JsonPrimitive(type + ":" + openid))) return m;
        }
        return null;
    }

    /** Binds a third-party account to the member; a cancelled member's binding is dropped when its owner goes on (checkCancel 0). */
    void bindOpenid(Member m, String type, String openid, boolean bind) {
        JsonArray ids = J.array(m.data, "openids");
        if (bind) ids.add(type + ":" + openid);
        else ids.remove(new com.google.gson.JsonPrimitive(type + ":" + openid));
        m.data.add("openids", ids);
    }

    String issueToken(Member m) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder("tk");
        for (byte x : b) t.append(String.format("%02x", x & 0xff));
        tokens.put(t.toString(), m.id());
        return t.toString();
    }

    /** Whether the password sent (the app sends the MD5 hex of it) matches the member's. */
    static boolean passwordMatches(Member m, String sent) {
        String hashed = J.str(m.data, "passwordMd5", "");
        if (!hashed.isEmpty() && sent.equalsIgnoreCase(hashed)) return true;
        String plain = J.str(m.data, "password", "");
        return !plain.isEmpty() && (sent.equalsIgnoreCase(md5(plain)) || sent.equals(plain));
    }

    /** "Sends" an SMS code: remembers it for the phone and prints it to the server log. */
    String sendSmsCode(String phone) {
        int len = J.integer(site, "smsCodeLength", 6);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < len; i++) code.append(random.nextInt(10));
        smsCodes.put(phone, code.toString());
        ShopServer.log("SMS to " + phone + ": code " + code);
        return code.toString();
    }

    /** Checks (and on success uses up) the last code sent to the phone. */
    boolean checkSmsCode(String phone, String code, boolean consume) {
        String expected = smsCodes.get(phone);
        boolean ok = expected != null && expected.equals(code);
        if (ok && consume) smsCodes.remove(phone);
        return ok;
    }

    Member registerMember(String phone, String passwordMd5) {
        JsonObject m = J.obj("id", nextMemberId++, "mobilephone", phone, "password", "",
                "passwordMd5", passwordMd5 == null ? "" : passwordMd5,
                "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                "gender", "0", "job", "", "location", "", "birthday", "",
                "avatarUrl", "img/avatar/default.png", "balance", 0.0, "giftBalance", 0.0,
                "redPackageAmount", 0.0, "isVIP", false, "inviteCount", 0,
                "couponIds", new JsonArray(), "addresses", new JsonArray(), "messages", new JsonArray());
        Member member = new Member(m);
        members.put(member.id(), member);
        return member;
    }

    // ----- catalogue ----------------------------------------------------------------------

    JsonObject product(int id) {
        return products.get(id);
    }

    /** The category and all categories below it. */
    List<Integer> categoryAndBelow(int cateId) {
        List<Integer> out = new ArrayList<>();
        out.add(cateId);
        for (int i = 0; i < out.size(); i++) {
            for (Map.Entry<Integer, Integer> e : parentOf.entrySet()) {
                if (e.getValue().equals(out.get(i)) && !out.contains(e.getKey())) out.add(e.getKey());
            }
        }
        return out;
    }

    /** The top-level category a category sits under. */
    int rootCategory(int cateId) {
        int id = cateId;
        while (parentOf.getOrDefault(id, 0) != 0) id = parentOf.get(id);
        return id;
    }

    List<JsonObject> discountsOf(int productId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : J.array(seed, "discounts")) {
            JsonObject d = e.getAsJsonObject();
            for (JsonElement pid : J.array(d, "productIds")) {
                if (pid.getAsInt() == productId) out.add(d);
            }
        }
        return out;
    }

    /** The product's reviews, in the data file's order. */
    List<JsonObject> reviewsOf(int productId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : J.array(seed, "reviews")) {
            if (J.integer(e.getAsJsonObject(), "productId", 0) == productId) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The share of good reviews (score 1), e.g. "50%"; "" without reviews. */
    String scoreRate(int productId) {
        List<JsonObject> all = reviewsOf(productId);
        int good = 0;
        for (JsonObject c : all) if (J.integer(c, "score", 0) == 1) good++;
        return all.isEmpty() ? "" : Math.round(100.0 * good / all.size()) + "%";
    }

    JsonObject discount(int id) {
        for (JsonElement e : J.array(seed, "discounts")) {
            if (J.integer(e.getAsJsonObject(), "id", 0) == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The delivery section's whole-cart cut the member chose (SET_ALL_DISCOUNT): one of cartDiscounts, else the full cut. */
    JsonObject fullCut(Member m) {
        for (JsonElement e : J.array(seed, "cartDiscounts")) {
            if (J.integer(e.getAsJsonObject(), "id", 0) == J.integer(m.data, "allDiscountId", 0)) return e.getAsJsonObject();
        }
        return discountByKey("full");
    }

    /** The trade-in (swapDiscounts) whose goods the product is among, or, with swaps true, that offers it as a swap. */
    JsonObject swapDiscountOf(int productId, boolean swaps) {
        for (JsonElement e : J.array(seed, "swapDiscounts")) {
            for (JsonElement x : J.array(e.getAsJsonObject(), swaps ? "swaps" : "productIds")) {
                if ((swaps ? J.integer(x.getAsJsonObject(), "productId", 0) : x.getAsInt()) == productId) return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject swapDiscount(int id) {
        for (JsonElement e : J.array(seed, "swapDiscounts")) {
            if (J.integer(e.getAsJsonObject(), "id", 0) == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** What one unit of a cart line costs: a trade-in line its swap price, else the product's. */
    double linePrice(CartLine l, JsonObject p) {
        for (JsonElement x : J.array(swapDiscount(l.swapOf), "swaps")) {
            if (J.integer(x.getAsJsonObject(), "productId", 0) == l.productId) return J.num(x.getAsJsonObject(), "price", 0);
        }
        return unitPrice(p);
    }

    JsonObject discountByKey(String key) {
        for (JsonElement e : J.array(seed, "discounts")) {
            if (key.equals(J.str(e.getAsJsonObject(), "key", ""))) return e.getAsJsonObject();
        }
        return null;
    }

    /** A product is "limited" while it is in the limit discount and its limited stock lasts. */
    boolean isLimited(JsonObject p) {
        if (!p.has("limitPrice") || J.integer(p, "limitStock", 0) <= 0) return false;
        for (JsonObject d : discountsOf(J.integer(p, "id", 0))) {
            if ("limit".equals(J.str(d, "key", ""))) return true;
        }
        return false;
    }

    /** What one unit costs now: the limited price while it lasts, else the list price. */
    double unitPrice(JsonObject p) {
        return isLimited(p) ? J.num(p, "limitPrice", 0) : J.num(p, "price", 0);
    }

    /** A cart line's package at checkout: cold-chain (冷藏) goods go in package 2; the rest are plain goods, package 0. */
    static int packageId(JsonObject p) {
        return "冷藏".equals(J.str(p, "storeStyle", "")) ? 2 : 0;
    }

    int stock(JsonObject p) {
        return J.integer(p, "stock", 0);
    }

    /** Case-insensitive match of a keyword against name, keywords, tags and category names. */
    boolean matches(JsonObject p, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        if (J.str(p, "name", "").toLowerCase(Locale.ROOT).contains(k)) return true;
        if (J.str(p, "summary", "").toLowerCase(Locale.ROOT).contains(k)) return true;
        for (String key : new String[]{"keywords", "tags"}) {
            for (JsonElement e : J.array(p, key)) {
                String w = e.getAsString().toLowerCase(Locale.ROOT);
                if (w.contains(k) || k.contains(w)) return true;
            }
        }
        int cate = J.integer(p, "cateId", 0);
        while (cate != 0) {
            JsonObject c = categories.get(cate);
            if (c != null && J.str(c, "name", "").contains(keyword.trim())) return true;
            cate = parentOf.getOrDefault(cate, 0);
        }
        return false;
    }

    // ----- delivery sites and addresses -----------------------------------------------------

    /** The delivery site whose polygon holds the point, or 0. */
    int siteAt(double lng, double lat) {
        for (JsonElement e : J.array(seed, "deliverSites")) {
            JsonObject s = e.getAsJsonObject();
            if (inside(J.array(s, "polygon"), lng, lat)) return J.integer(s, "id", 0);
        }
        return 0;
    }

    private static boolean inside(JsonArray poly, double x, double y) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double xi = poly.get(i).getAsJsonArray().get(0).getAsDouble();
            double yi = poly.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = poly.get(j).getAsJsonArray().get(0).getAsDouble();
            double yj = poly.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    JsonObject defaultAddress(Member m) {
        JsonObject first = null;
        for (JsonElement e : m.addresses()) {
            JsonObject a = e.getAsJsonObject();
            if (first == null) first = a;
            if (J.bool(a, "isdefault")) return a;
        }
        return first;
    }

    JsonObject address(Member m, int id) {
        for (JsonElement e : m.addresses()) {
            if (J.integer(e.getAsJsonObject(), "id", -1) == id) return e.getAsJsonObject();
        }
        return null;
    }

    int addressSite(JsonObject a) {
        return a == null ? 0 : siteAt(J.num(a, "longitude", 0), J.num(a, "latitude", 0));
    }

    int newAddressId() {
        return nextAddressId++;
    }

    void setDefaultAddress(Member m, int id) {
        for (JsonElement e : m.addresses()) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("isdefault", J.integer(a, "id", -1) == id);
        }
    }

    // ----- cart -----------------------------------------------------------------------------

    static final int CART_OK = 0;
    static final int CART_ALMOST_FULL = 10;
    static final int CART_FULL = -10;

    CartLine cartLine(Member m, int scid) {
        for (CartLine l : m.cart) {
            if (l.scid == scid) return l;
        }
        return null;
    }

    int cartCount(Member m) {
        int n = 0;
        for (CartLine l : m.cart) n += l.quantity;
        return n;
    }

    /**
     * Adds a product to the cart (merging with a line of the same product and options). Returns
     * CART_OK, CART_ALMOST_FULL or CART_FULL; throws IllegalArgumentException with a message the
     * app can show when the product is unknown or out of stock.
     */
    int addToCart(Member m, int productId, int quantity, int psid, String machiningTags, int discountId) {
        JsonObject p = product(productId);
        if (p == null) throw new IllegalArgumentException("商品不存在");
        if (quantity <= 0) quantity = 1;
        CartLine line = null;
        for (CartLine l : m.cart) {
            if (l.productId == productId && l.psid == psid && l.machiningTags.equals(machiningTags) && l.swapOf == 0) line = l;
        }
        int already = line == null ? 0 : line.quantity;
        if (already + quantity > stock(p)) throw new IllegalArgumentException("库存不足");
        if (line == null) {
            if (m.cart.size() >= J.integer(site, "cartMaxKinds", 60)) return CART_FULL;
            line = new CartLine();
            line.scid = nextScid++;
            line.productId = productId;
            line.psid = psid;
            line.machiningTags = machiningTags == null ? "" : machiningTags;
            line.discountId = discountId;
            m.cart.add(line);
        }
        line.quantity += quantity;
        line.selected = true;
        if (discountId > 0) line.discountId = discountId;
        return m.cart.size() >= J.integer(site, "cartWarnKinds", 50) ? CART_ALMOST_FULL : CART_OK;
    }

    // ----- orders ---------------------------------------------------------------------------

    /** A six-digit code the member shows at the pickup point. */
    String pickUpCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    int newOrderId() {
        return nextOrderId++;
    }

    /** An order line's id, unique in the shop (a refund names only its line). */
    int newDetailId() {
        return nextDetailId++;
    }

    JsonObject order(Member m, int id) {
        for (JsonObject o : m.orders) {
            if (J.integer(o, "id", -1) == id) return o;
        }
        return null;
    }

    /** Coupon templates the member holds and has not used. */
    List<JsonObject> memberCoupons(Member m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : J.array(m.data, "couponIds")) {
            if (m.usedCoupons.contains(id.getAsInt())) continue;
            JsonObject c = coupon(id.getAsInt());
            if (c != null) out.add(c);
        }
        return out;
    }

    /** Redeems a code of the seed's couponCodes: its coupon joins the member's, once. */
    JsonObject redeemCouponCode(Member m, String sn) {
        for (JsonElement e : J.array(seed, "couponCodes")) {
            if (!J.str(e.getAsJsonObject(), "sn", "").equalsIgnoreCase(sn.trim())) continue;
            int id = J.integer(e.getAsJsonObject(), "couponId", 0);
            if (!m.data.has("couponIds")) m.data.add("couponIds", new JsonArray());
            for (JsonElement c : J.array(m.data, "couponIds")) if (c.getAsInt() == id) throw new IllegalArgumentException("该优惠码已兑换");
            m.data.getAsJsonArray("couponIds").add(id);
            return coupon(id);
        }
        throw new IllegalArgumentException("不存在的优惠码");
    }

    /** A VIP by the seed, or by a paid VIP order. */
    boolean isVip(Member m) {
        if (m == null) return false;
        for (JsonObject o : m.orders) if (J.integer(o, "vipDays", 0) > 0 && J.integer(o, "status", 0) == 1) return true;
        return J.bool(m.data, "isVIP");
    }

    /** A gift card of the seed's giftCards by one of its fields. */
    JsonObject giftCard(String key, String value) {
        for (JsonElement e : J.array(seed, "giftCards")) {
            if (J.str(e.getAsJsonObject(), key, "").equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The member's balance records, newest first: recharges and top-ups, and the orders that took balance (a cancelled one's refund too). */
    List<JsonObject> balanceRecords(Member m) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : J.array(m.data, "balanceTrans")) all.add(e.getAsJsonObject());
        for (JsonObject o : m.orders) {
            double used = J.num(o, "balance", 0);
            if (used <= 0) continue;
            all.add(J.obj("remark", "订单消费", "dateCreatedString", J.str(o, "datecreated", ""), "balanceString", "-" + J.money2(used), "orderid", J.integer(o, "id", 0)));
            if (J.integer(o, "status", 0) == 4) all.add(J.obj("remark", "订单取消退回", "dateCreatedString", J.str(o, "datecreated", ""), "balanceString", "+" + J.money2(used), "orderid", J.integer(o, "id", 0)));
        }
        all.sort((a, b) -> J.str(b, "dateCreatedString", "").compareTo(J.str(a, "dateCreatedString", "")));
        return all;
    }

    JsonObject coupon(int id) {
        for (JsonElement e : J.array(seed, "coupons")) {
            if (J.integer(e.getAsJsonObject(), "id", 0) == id) return e.getAsJsonObject();
        }
        return null;
    }

    // ----- small utilities --------------------------------------------------------------------

    static int parseInt(String s, int fallback) {
        if (s == null) return fallback;
        try {
            String t = s.trim();
            if (t.isEmpty()) return fallback;
            return t.contains(".") ? (int) Double.parseDouble(t) : Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double parseDouble(String s, double fallback) {
        try {
            return s == null || s.trim().isEmpty() ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static List<Integer> intList(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv == null) return out;
        for (String s : csv.split("[,\\s]+")) {
            int v = parseInt(s, Integer.MIN_VALUE);
            if (v != Integer.MIN_VALUE) out.add(v);
        }
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
