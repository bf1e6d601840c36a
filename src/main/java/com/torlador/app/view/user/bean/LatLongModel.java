/*
 * Carries a coordinate pair and a name; Serializable so it can travel as an Intent extra.
 */
package com.torlador.app.view.user.bean;

import java.io.Serializable;

/** A place picked on the map, returned to the caller in an Intent. */
public class LatLongModel implements Serializable {
    /**
     * 0.0 until set, which is indistinguishable here from a real zero coordinate.
     */
    private double latitude;
    private double longitude;
    private String name;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
