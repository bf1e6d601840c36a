package com.torlador.app.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** List helpers for request parameters sent as one comma-separated string. */
public class StringUtils {
    public static String listToString(List<String> list) {
        return join(list);
    }

    public static String listToString2(List<Integer> list) {
        return join(list);
    }

    /** Drops repeated entries, keeping the first occurrence and the original order. */
    public static List<String> removeDuplicate(List<String> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    private static String join(List<?> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (Object item : list) {
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(item);
        }
        return out.toString();
    }
}
