package com.torlador.app.host;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no native libraries of the app (Robolectric's ApplicationInfo has no nativeLibraryDir,
 * where SoLoader looks): Fresco's SoLoader.init, called from BaseApplication, is a no-op here.
 * Registered in robolectric.properties.
 */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
