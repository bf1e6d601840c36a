/* Part of the stand-in for the shop's backend: small helpers to build and read Gson JSON trees. */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

final class J {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private J() {}

    /** obj("a", 1, "b", "x", ...): values may be JsonElement, String, Number, Boolean or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(el(item));
        return a;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(el(item));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Double || v instanceof Float) return new JsonPrimitive(money(((Number) v).doubleValue()));
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    /** Rounds to cents (half up) so sums of prices print cleanly. */
    static double money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Money as text with two decimals, e.g. "12.80". */
    static String money2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    static int integer(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? fallback : e.getAsInt();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    static double num(JsonObject o, String key, double fallback) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? fallback : e.getAsDouble();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Joins the string forms of a JSON array's items with commas. */
    static String join(JsonArray a) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : a) {
            if (b.length() > 0) b.append(',');
            b.append(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }
        return b.toString();
    }
}
