package com.torlador.app.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import com.torlador.app.event.RxBus;
import java.lang.reflect.Field;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Before the app's Application starts, in every test and in the host: what a device does that
 * Robolectric doesn't by default (AppHost.device), and a fresh event bus as in a new process (the
 * sandbox keeps statics from test to test). Registered in robolectric.properties.
 */
@Implements(className = "com.torlador.app.BaseApplication", isInAndroidSdk = false)
public class DeviceShadow extends ShadowApplication {
    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws Exception {
        AppHost.device();
        // a new process on a device: the event bus of an earlier test's screens is gone with them
        Field bus = RxBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        reflector(BaseApplicationReflector.class, application).onCreate();
    }

    @ForType(className = "com.torlador.app.BaseApplication")
    interface BaseApplicationReflector {
        @Direct
        void onCreate();
    }
}
