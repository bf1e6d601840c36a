package com.symetor.ccbnetpay.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers for the CCB payment strings and the bank's check calls.
 */
public class NetUtil {

    private static final int TIMEOUT_MS = 15000;

    /**
     * The value after key (for example "MERCHANTID=") in an &-separated parameter string, up to the
     * next '&' or the end. The key must start a parameter, so "MERCHANTID=" does not match inside
     * "SUBMERCHANTID=". Returns "" when src is null or has no such parameter.
     */
    public static String getKeyWords(String src, String key) {
        if (src == null || key == null || key.isEmpty()) {
            return "";
        }
        int from = 0;
        while (true) {
            int idx = src.indexOf(key, from);
            if (idx < 0) {
                return "";
            }
            if (idx == 0 || src.charAt(idx - 1) == '&' || src.charAt(idx - 1) == '?') {
                int start = idx + key.length();
                int end = src.indexOf('&', start);
                return end < 0 ? src.substring(start) : src.substring(start, end);
            }
            from = idx + 1;
        }
    }

    /**
     * HTTP GET of url; returns the response body as UTF-8 text. Throws on a network failure or a
     * status other than 2xx. Must not run on the UI thread.
     */
    public static String sendGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new java.io.IOException("HTTP " + status + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
