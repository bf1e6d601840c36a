/*
 * Plain JUnit tests of MymRequestSigner.sign, run without Robolectric. They cover what it keeps,
 * drops and adds in a parameter map, and whether list values change the signature.
 */
package com.belsatec.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class MymRequestSignerTest {

    @Test
    public void signAddsKeyTimestampAndUppercaseMd5AndDropsEmptyValues() {
        Map<String, Object> source = new HashMap<>();
        source.put("pageIndex", 1);
        source.put("keyword", "");
        source.put("shopId", null);

        Map<String, Object> signed = MymRequestSigner.sign(source);

        // The input map is left as it was: all three entries, the empty and null ones included,
        // remain in source.
        assertEquals(3, source.size());
        assertFalse(signed.containsKey("keyword"));
        assertFalse(signed.containsKey("shopId"));
        assertEquals(1, signed.get("pageIndex"));
        assertTrue(signed.containsKey("timestamp"));
        assertTrue(signed.containsKey("app_key"));
        // 32 uppercase hex digits, the length of an MD5 digest written in hex.
        assertTrue(((String) signed.get("sign")).matches("[0-9A-F]{32}"));
    }

    @Test
    public void signCoversListItems() {
        Map<String, Object> a = new HashMap<>();
        a.put("ids", Arrays.asList(1, 2));
        Map<String, Object> b = new HashMap<>();
        b.put("ids", Arrays.asList(1, 3));
        // signed in the same millisecond, so only the list decides
        Map<String, Object> sa;
        Map<String, Object> sb;
        // A clock tick between the two calls gives different timestamps, so signing repeats until
        // they agree. With equal timestamps, equal signatures would mean the second list item is
        // not signed.
        do {
            sa = MymRequestSigner.sign(a);
            sb = MymRequestSigner.sign(b);
        } while (!sa.get("timestamp").equals(sb.get("timestamp")));
        assertNotEquals(sa.get("sign"), sb.get("sign"));
    }
}
