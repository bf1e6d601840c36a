/*
 * Works out the ROM name once and caches it in a static field; getName is synchronized, so
 * concurrent first calls run the probe only once. Each probe runs the getprop command for one
 * system property. The first property found non-empty decides the name, in the order tested.
 */
package com.torlador.app.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Name of the phone's ROM (MIUI, EMUI, FLYME, OPPO, VIVO, SMARTISAN, or the manufacturer). */
public class Rom {
    private static String name;

    public static synchronized String getName() {
        if (name != null) {
            return name;
        }
        // An unset property or a failed probe yields an empty or null result, and
        // TextUtils.isEmpty treats both as absent.
        if (!TextUtils.isEmpty(prop("ro.miui.ui.version.name"))) {
            name = "MIUI";
        } else if (!TextUtils.isEmpty(prop("ro.build.version.emui"))) {
            name = "EMUI";
        } else if (!TextUtils.isEmpty(prop("ro.build.version.opporom"))) {
            name = "OPPO";
        } else if (!TextUtils.isEmpty(prop("ro.vivo.os.version"))) {
            name = "VIVO";
        } else if (!TextUtils.isEmpty(prop("ro.smartisan.version"))) {
            name = "SMARTISAN";
        } else if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("FLYME")) {
            name = "FLYME";
        } else {
            // Fallback is the manufacturer in upper case; an empty result is cached too, since the
            // cache only checks for null.
            name = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
        }
        return name;
    }

    private static String prop(String key) {
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = reader.readLine();
            // Only the first output line is read, trimmed.
            return line == null ? null : line.trim();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
