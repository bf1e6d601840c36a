/*
 * Logs failed HTTP calls at error level: I/O failures with their stack trace, or a status line
 * with a shortened body.
 */
package com.torlador.app.utils;

import android.util.Log;

import java.io.IOException;

/** Logs failed HTTP calls. */
public class ResponseLog {
    private static final int MAX_BODY = 2000;

    public static void error(String tag, String url, IOException e) {
        Log.e(tag, "request failed: " + url, e);
    }

    public static void e(String tag, String url, int httpCode, String body) {
        String text = body == null ? "" : body;
        if (text.length() > MAX_BODY) {
            // A 2500-character body is logged as its first 2000 characters plus "..."; a null body
            // is logged as empty.
            text = text.substring(0, MAX_BODY) + "...";
        }
        Log.e(tag, "HTTP " + httpCode + " " + url + " " + text);
    }
}
