/* Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry). The device's
 * position is a setting: the system properties device.lat and device.lng (decimal degrees), by
 * default 29.110845, 119.660242 (the map centre the app starts from); device.addr gives the address,
 * else the coordinates are written out. start() delivers one fix to the registered listeners on the
 * main thread. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    public static final double DEFAULT_LATITUDE = 29.110845;
    public static final double DEFAULT_LONGITUDE = 119.660242;

    private final Context context;
    private LocationClientOption option;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context;
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                BDLocation location = currentLocation(option.isNeedAddress());
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** The device position from the settings described above. */
    public static BDLocation currentLocation(boolean withAddress) {
        BDLocation location = new BDLocation();
        double lat = readDegrees("device.lat", DEFAULT_LATITUDE);
        double lng = readDegrees("device.lng", DEFAULT_LONGITUDE);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setRadius(30f);
        if (withAddress) {
            String addr = System.getProperty("device.addr");
            location.setAddrStr(addr != null ? addr : String.format(Locale.US, "%.6f,%.6f", lat, lng));
        }
        return location;
    }

    private static double readDegrees(String key, double fallback) {
        String value = System.getProperty(key);
        if (value == null) return fallback;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
