package com.torlador.app.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/** Mainland China mobile-number check: 11 digits, starting with 1 and a second digit 3-9. */
public class MobileNumberUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        return MOBILE.matcher(mobiles.trim()).matches();
    }
}
