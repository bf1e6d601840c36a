package com.belsatec.app.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.belsatec.app.net.MymApiRoutes;
import com.belsatec.app.net.MymHttpClient;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shop's theme colour. The colour is read once from the system settings
 * (Home/GetSysSettingData, field data.ThemeColor / themeColor / PrimaryColor / primaryColor as
 * "#RRGGBB"); until then, or when the answer has none, it is the default red. Pages register a
 * Callback through load and remove it when they go away.
 */
public final class MymThemeManager {
    public static final int DEFAULT_PRIMARY = Color.rgb(251, 20, 56);
    private static final String[] COLOR_KEYS = {"ThemeColor", "themeColor", "PrimaryColor", "primaryColor"};

    private static final MymThemeManager INSTANCE = new MymThemeManager();

    private final List<Callback> callbacks = new ArrayList<>();
    private int primary = DEFAULT_PRIMARY;
    private boolean loaded;
    private boolean loading;

    private MymThemeManager() {
    }

    public static MymThemeManager get() {
        return INSTANCE;
    }

    public int primary() {
        return primary;
    }

    /** The primary colour at 10% opacity, for selected chips and light backgrounds. */
    public int primaryLight() {
        return (primary & 0x00FFFFFF) | 0x1A000000;
    }

    /** Text colour that reads on a primary background: white, or near-black on a light primary. */
    public int primaryText() {
        double luminance = (0.299 * Color.red(primary) + 0.587 * Color.green(primary) + 0.114 * Color.blue(primary)) / 255.0;
        return luminance > 0.75 ? Color.rgb(51, 51, 51) : Color.WHITE;
    }

    /**
     * Registers callback and makes sure the theme is loaded: when it already is, the callback is
     * called at once; otherwise the settings are fetched (once for all callers) and every
     * registered callback is called when they arrive.
     */
    public void load(Context context, MymHttpClient client, Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (loaded) {
            if (callback != null) {
                callback.onThemeChanged(this);
            }
            return;
        }
        if (loading || client == null) {
            return;
        }
        loading = true;
        client.get(MymApiRoutes.Home.SYSTEM_SETTINGS, Collections.<String, Object>emptyMap(), false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int httpCode, String responseText) {
                loading = false;
                if (httpCode < 200 || httpCode >= 300) {
                    return;
                }
                Integer color = parseColor(responseText);
                loaded = true;
                if (color != null) {
                    primary = color;
                }
                notifyCallbacks();
            }

            @Override
            public void onFailure(IOException error) {
                loading = false;
            }
        });
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void notifyCallbacks() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onThemeChanged(this);
        }
    }

    private static Integer parseColor(String responseText) {
        try {
            JSONObject root = new JSONObject(responseText);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                data = root.optJSONObject("Data");
            }
            if (data == null) {
                return null;
            }
            for (String key : COLOR_KEYS) {
                String value = data.optString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    if (!value.startsWith("#")) {
                        value = "#" + value;
                    }
                    return Color.parseColor(value.trim());
                }
            }
        } catch (Exception ignored) {
            // Not JSON or not a colour: keep the default.
        }
        return null;
    }

    /**
     * A rounded rectangle: corner radius radiusDp, filled with fillColor, and a stroke of
     * strokeWidthDp (at least 1px) in strokeColor when strokeWidthDp is above 0.
     */
    public static Drawable rounded(int fillColor, float radiusDp, int strokeWidthDp, int strokeColor, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radiusDp * density);
        if (strokeWidthDp > 0) {
            drawable.setStroke(Math.max(1, Math.round(strokeWidthDp * density)), strokeColor);
        }
        return drawable;
    }

    public interface Callback {
        void onThemeChanged(MymThemeManager theme);
    }
}
