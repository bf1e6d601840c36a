/*
 * Reads a last known position once, during construction, and passes longitude and latitude to the
 * subclass's getAndroidLocation. getLastKnownLocation lists the enabled providers except "fused",
 * sorts them by name and returns the first cached fix that is not null. GPSLocation forwards that
 * fix, or logs when there is none, and in both cases removes the listener from the
 * LocationManager. An exception anywhere in this is caught in the constructor, which then also
 * removes the listener, and getAndroidLocation is not called.
 */
package com.torlador.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public abstract  class LocationUtil {

    private MyLocationListener myLocationListener;
    private LocationManager locationManager;

    private Context context;

    private double longitude;
    private double latitude;

    public LocationUtil(Context context) {
        this.context = context;
        myLocationListener = new MyLocationListener();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // For example, a SecurityException when location permission is missing ends here, and the
        // subclass gets no coordinates.
        try {
            //获取定位
            GPSLocation();
        }catch (Exception e){
            if (locationManager!=null && myLocationListener!=null){
                locationManager.removeUpdates(myLocationListener);
            }
        }
    }

    private void GPSLocation(){

        // 获取最后已知的定位信息
        Location location = getLastKnownLocation(locationManager);

        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();

            Log.e("Location:", longitude +" " + latitude);
            // Called from within the superclass constructor, so it runs before the subclass
            // constructor's own body and field initialisers.
            getAndroidLocation(longitude,latitude);

            locationManager.removeUpdates(myLocationListener);
        } else {
            //结束定位服务，这样可以省电
            Log.e("Location:", "Location为空");
            if (locationManager!=null && myLocationListener!=null){
                locationManager.removeUpdates(myLocationListener);
            }
        }
    }


    //依次从可用的定位提供者获取最后已知位置
    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation(LocationManager locationManager) {
        List<String> providers = locationManager.getProviders(true);
        //过滤fused
        if (providers.contains("fused")) {
            // Removed from the list that getProviders returned before sorting.
            providers.remove("fused");
        }
        // Sorted by name, so "gps" is tried before "network" and "network" before "passive".
        Collections.sort(providers);
        Log.e("provider:", GsonUtil.getGson().toJson(providers));
        Location location = null;
        for (String provider : providers) {
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                Log.e("sdasd","定位服务成功");
                return location;
            }else {
                Log.e("sdasd","定位服务不可用");
            }
        }
        return null;
    }

    /**
     * 返回经度纬度
     * @param longitude
     * @param latitude
     */
    public abstract void getAndroidLocation(double longitude,double latitude);

    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Runs the last-known lookup again rather than using the fix that was delivered
                // here.
                GPSLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

}
