/* Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth, not served by any registry): the look of the sign-in page, kept as named values. */
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

public class AuthUIConfig {

    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", new String[]{name, url}); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return put("appPrivacyColor", new int[]{baseColor, linkColor}); }
        public Builder setSwitchAccHidden(boolean hidden) { return put("switchAccHidden", hidden); }
        public Builder setLogBtnToastHidden(boolean hidden) { return put("logBtnToastHidden", hidden); }
        public Builder setStatusBarColor(int color) { return put("statusBarColor", color); }
        public Builder setStatusBarUIFlag(int flag) { return put("statusBarUIFlag", flag); }
        public Builder setNavColor(int color) { return put("navColor", color); }
        public Builder setNavText(String text) { return put("navText", text); }
        public Builder setLightColor(boolean light) { return put("lightColor", light); }
        public Builder setWebNavTextSizeDp(int size) { return put("webNavTextSizeDp", size); }
        public Builder setWebNavColor(int color) { return put("webNavColor", color); }
        public Builder setLogoHeight(int height) { return put("logoHeight", height); }
        public Builder setLogoWidth(int width) { return put("logoWidth", width); }
        public Builder setLogoOffsetY(int offset) { return put("logoOffsetY", offset); }
        public Builder setLogoImgPath(String path) { return put("logoImgPath", path); }
        public Builder setLogBtnMarginLeftAndRight(int margin) { return put("logBtnMarginLeftAndRight", margin); }
        public Builder setLogBtnHeight(int height) { return put("logBtnHeight", height); }
        public Builder setLogBtnText(String text) { return put("logBtnText", text); }
        public Builder setLogBtnBackgroundPath(String path) { return put("logBtnBackgroundPath", path); }
        public Builder setAuthPageActIn(String enter, String exit) { return put("authPageActIn", new String[]{enter, exit}); }
        public Builder setAuthPageActOut(String enter, String exit) { return put("authPageActOut", new String[]{enter, exit}); }
        public Builder setPrivacyOffsetY(int offset) { return put("privacyOffsetY", offset); }
        public Builder setPrivacyTextSize(int size) { return put("privacyTextSize", size); }
        public Builder setProtocolGravity(int gravity) { return put("protocolGravity", gravity); }
        public Builder setNumberSizeDp(int size) { return put("numberSizeDp", size); }
        public Builder setSloganOffsetY(int offset) { return put("sloganOffsetY", offset); }
        public Builder setSloganTextSizeDp(int size) { return put("sloganTextSizeDp", size); }
        public Builder setSloganTextColor(int color) { return put("sloganTextColor", color); }
        public Builder setVendorPrivacyPrefix(String prefix) { return put("vendorPrivacyPrefix", prefix); }
        public Builder setVendorPrivacySuffix(String suffix) { return put("vendorPrivacySuffix", suffix); }
        public Builder setPageBackgroundPath(String path) { return put("pageBackgroundPath", path); }
        public Builder setScreenOrientation(int orientation) { return put("screenOrientation", orientation); }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}
