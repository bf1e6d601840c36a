package com.torlador.app.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Request signer. Callers put "ts" (getTs) into their parameter map, build an Encryption on that
 * map and put getSign() under "sign".
 *
 * Algorithm (the server verifies the same way):
 *  1. take every entry of the map whose key is not "sign" and whose value is not null;
 *  2. sort them by key (String.compareTo, i.e. by UTF-16 code unit, case-sensitive);
 *  3. join them as key=value with '&' (values as sent, not URL-encoded; empty values kept as "key=");
 *  4. append "&key=" + SECRET;
 *  5. sign = MD5 of the UTF-8 bytes of that text, 32 lower-case hex characters.
 * The map is kept by reference and read when getSign() is called, so parameters added between
 * the constructor and getSign() are covered too.
 */
public class Encryption {
    static final String SECRET = "YOUR_SIGN_SECRET";

    private final Map<String, String> params;

    public Encryption(Map<String, String> params) {
        this.params = params;
    }

    /** Current Unix time in seconds, as decimal text. */
    public static String getTs() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public String getSign() {
        return Str2MD5.md5(signText(params));
    }

    static String signText(Map<String, String> source) {
        List<String> keys = new ArrayList<>();
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                if (entry.getKey() == null || "sign".equals(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                keys.add(entry.getKey());
            }
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(key).append('=').append(source.get(key)).append('&');
        }
        text.append("key=").append(SECRET);
        return text.toString();
    }
}
