/*
 * Part of the stand-in for the shop's backend: checks request signatures the way the app makes them.
 * Legacy forms follow com.torlador.app.utils.Encryption (fields sorted by key, "k=v&" joined, then
 * "key=" + secret, lower-case MD5); belsatec calls follow com.belsatec.app.net.MymRequestSigner
 * (lower(key)+value strings sorted, joined, secret appended, upper-case MD5). A call that carries
 * no sign is accepted.
 */
package shopserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Signing {
    private static final String LEGACY_SECRET = "YOUR_SIGN_SECRET";
    private static final String MYM_SECRET = "YOUR_APP_SECRET";

    private Signing() {}

    /** Legacy form or multipart body: its text fields must carry a matching sign, if any. */
    static boolean legacyOk(Req req) {
        String sent = req.bodyFields.get("sign");
        if (sent == null || sent.isEmpty()) return true;
        List<String> keys = new ArrayList<>();
        for (String k : req.bodyFields.keySet()) {
            if (!k.equals("sign")) keys.add(k);
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String k : keys) text.append(k).append('=').append(req.bodyFields.get(k)).append('&');
        text.append("key=").append(LEGACY_SECRET);
        return sent.equalsIgnoreCase(md5(text.toString()));
    }

    /** Belsatec query or form parameters: a sign (with app_key and timestamp) must match, if any. */
    static boolean mymOk(Req req) {
        String sent = req.params.get("sign");
        if (sent == null || sent.isEmpty()) return true;
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getKey().equals("sign")) continue;
            String v = e.getValue();
            // The signer drops null and empty top-level values before signing, and sends none.
            if (v == null || (v.isEmpty() && !e.getKey().contains("["))) continue;
            pairs.add(e.getKey().toLowerCase(Locale.US) + v);
        }
        Collections.sort(pairs);
        StringBuilder text = new StringBuilder();
        for (String p : pairs) text.append(p);
        text.append(MYM_SECRET);
        return sent.equalsIgnoreCase(md5(text.toString()));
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
