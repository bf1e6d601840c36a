/*
 * Holds a single SharedPreferences instance for the process, and callers must call init before
 * getInstance. put picks the editor method from the value's runtime class. get converts whatever
 * is stored back to the type of the default value, and falls back to that default when it cannot.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Process-wide wrapper around one SharedPreferences file ("LOGIN"). init may be called again at
 * any time; it rebinds to the named file. getInstance throws IllegalStateException before init.
 */
public class SPUtils {
    private static volatile SPUtils instance;

    private final SharedPreferences prefs;

    private SPUtils(Context context, String name) {
        // Uses the application context when there is one, so the singleton does not hold on to the
        // context passed in.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A null context is ignored. Calling again with the same name keeps the current instance,
     * while a different name replaces it; references already returned by getInstance keep the old
     * file.
     */
    public static synchronized void init(Context context, String name) {
        if (context == null) {
            return;
        }
        SPUtils current = instance;
        if (current != null && current.name != null && current.name.equals(name)) {
            return;
        }
        SPUtils created = new SPUtils(context, name);
        created.name = name;
        instance = created;
    }

    /**
     * Set by init right after construction, under init's lock, and compared by later init calls.
     */
    private String name;

    public static SPUtils getInstance() {
        SPUtils current = instance;
        if (current == null) {
            throw new IllegalStateException("SPUtils.init(Context, String) has not been called");
        }
        return current;
    }

    /** Stores value under key; the stored type follows the value's class, null removes the key. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            // Short and Byte are stored as int. Float and Double are stored as float, so a Double
            // 0.1 is read back as about 0.10000000149.
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float || value instanceof Double) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes in the background without reporting failure; get sees the new value at
        // once.
        editor.apply();
    }

    /**
     * Returns the stored value converted to the type of defaultValue (String, Integer, Boolean,
     * Float or Long), or defaultValue when the key is absent or the stored text does not convert.
     */
    public Object get(String key, Object defaultValue) {
        // getAll is used instead of the typed getters so the class of the stored value can be
        // inspected.
        Map<String, ?> all = prefs.getAll();
        Object stored = all.get(key);
        if (stored == null) {
            return defaultValue;
        }
        if (defaultValue == null) {
            // With no default there is no target type, so the stored object comes back as is.
            return stored;
        }
        try {
            if (defaultValue instanceof String) {
                return stored instanceof String ? stored : String.valueOf(stored);
            }
            if (defaultValue instanceof Integer) {
                if (stored instanceof Number) {
                    return ((Number) stored).intValue();
                }
                if (stored instanceof String) {
                    // Example: a stored "42" with default 0 gives 42, while a stored "abc" throws
                    // NumberFormatException and gives the default.
                    return Integer.parseInt(((String) stored).trim());
                }
                return defaultValue;
            }
            if (defaultValue instanceof Boolean) {
                if (stored instanceof Boolean) {
                    return stored;
                }
                if (stored instanceof String) {
                    // Only "true" in any letter case parses to true; any other text, such as
                    // "yes", gives false, not the default.
                    return Boolean.parseBoolean(((String) stored).trim());
                }
                return defaultValue;
            }
            if (defaultValue instanceof Float || defaultValue instanceof Double) {
                float f;
                if (stored instanceof Number) {
                    f = ((Number) stored).floatValue();
                } else if (stored instanceof String) {
                    f = Float.parseFloat(((String) stored).trim());
                } else {
                    return defaultValue;
                }
                // For a Double default the float is widened, so a stored 1.1f comes back as
                // 1.100000023841858.
                return defaultValue instanceof Double ? (Object) (double) f : (Object) f;
            }
            if (defaultValue instanceof Long) {
                if (stored instanceof Number) {
                    return ((Number) stored).longValue();
                }
                if (stored instanceof String) {
                    return Long.parseLong(((String) stored).trim());
                }
                return defaultValue;
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        // Defaults of other types, such as Short, fall through and get the stored object
        // unconverted.
        return stored;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
