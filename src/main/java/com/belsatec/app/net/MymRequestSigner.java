/*
 * Produces a signed copy of request parameters. The caller's map is copied, a millisecond
 * timestamp and the app key are added, and entries with empty values are dropped. The remaining
 * entries are flattened into "key+value" strings, which are sorted, concatenated and suffixed with
 * the app secret. That text is then hashed with MD5 into an uppercase hex "sign" entry. sign is
 * the only entry point; hasValue, appendValue and md5 are stateless helpers it calls in that
 * order.
 */
package com.belsatec.app.net;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Applies the MYM OpenAPI signing protocol to request parameters. */
public final class MymRequestSigner {
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String APP_KEY_NAME = "app_key";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private MymRequestSigner() {
    }

    /** Returns a new map with app_key, timestamp, and sign fields populated. */
    public static Map<String, Object> sign(Map<String, ?> source) {
        // A LinkedHashMap keeps the caller's insertion order in the returned map, and the source
        // map itself is never modified.
        Map<String, Object> params = new LinkedHashMap<>();
        if (source != null) {
            params.putAll(source);
        }
        // These are put after putAll, so a caller-supplied timestamp or app_key is overwritten
        // rather than signed.
        params.put("timestamp", System.currentTimeMillis());
        params.put(APP_KEY_NAME, APP_KEY);

        List<String> pairs = new ArrayList<>();
        List<String> emptyKeys = new ArrayList<>();
        // Null values and zero-length strings are only collected here and removed after the loop,
        // because removing from params while iterating its entrySet would throw
        // ConcurrentModificationException.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (!hasValue(value)) {
                emptyKeys.add(entry.getKey());
                continue;
            }
            // Keys are lowercased only in the signed text; the returned map keeps the caller's
            // original key case.
            String key = entry.getKey().toLowerCase(Locale.US);
            appendValue(pairs, key, value);
        }
        for (String key : emptyKeys) {
            params.remove(key);
        }

        // Whole "keyvalue" strings are sorted, not keys alone. For example, {b=2, A=1} gives pairs
        // "b2" and "a1", which sort to "a1b2" before the secret is appended.
        Collections.sort(pairs);
        StringBuilder encoded = new StringBuilder();
        for (String pair : pairs) {
            encoded.append(pair);
        }
        encoded.append(APP_SECRET);
        params.put("sign", md5(encoded.toString()));
        return params;
    }

    private static boolean hasValue(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof String) {
            return ((String) value).length() > 0;
        }
        return true;
    }

    /**
     * Iterables are flattened with a zero-based index, and map items add their nested key. For
     * example, items=[{Id=5}, 7] yields "items[0][id]5" and "items[1]7". Nested values skip the
     * hasValue check, so a null concatenates as "null".
     */
    private static void appendValue(List<String> pairs, String key, Object value) {
        if (value instanceof Iterable<?>) {
            int index = 0;
            for (Object item : (Iterable<?>) value) {
                if (item instanceof Map<?, ?>) {
                    for (Map.Entry<?, ?> nested : ((Map<?, ?>) item).entrySet()) {
                        String nestedKey = String.valueOf(nested.getKey()).toLowerCase(Locale.US);
                        pairs.add(key + "[" + index + "][" + nestedKey + "]" + nested.getValue());
                    }
                } else {
                    pairs.add(key + "[" + index + "]" + item);
                }
                index++;
            }
            return;
        }
        pairs.add(key + value);
    }

    private static String md5(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(source.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte value : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02X pads each
                // byte to two uppercase hex digits, giving 32 characters in total.
                hex.append(String.format(Locale.US, "%02X", value & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException error) {
            // Every Java platform is required to provide MD5, so this converts an unexpected
            // checked exception into an unchecked one.
            throw new IllegalStateException("MD5 is unavailable", error);
        }
    }
}
