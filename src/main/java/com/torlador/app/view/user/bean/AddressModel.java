/*
 * Holds one delivery address: where it is (name, address, area, city, province, latitude,
 * longitude), who receives it (cnee and cnee_mobilephone) and whether it is the default. Every
 * field passes through plain getters and setters with no checks or derived values.
 */
package com.torlador.app.view.user.bean;

import java.io.Serializable;

/**
 * A delivery address, built from org.json; Serializable because EditAddress receives it in an Intent.
 */
public class AddressModel implements Serializable {
    /**
     * Zero until set, as the coordinates are 0.0 and the strings null.
     */
    private int id;
    private String name;
    private String address;
    private String area;
    private String city;
    private String province;
    private String cnee;
    private String cnee_mobilephone;
    /**
     * Read by two getters, getIsdefault and isdefault, which both return this same field.
     */
    private boolean isdefault;
    /**
     * Plain doubles with no range check, and no link between them and the text fields is enforced
     * here.
     */
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCnee() {
        return cnee;
    }

    public void setCnee(String cnee) {
        this.cnee = cnee;
    }

    public String getCnee_mobilephone() {
        return cnee_mobilephone;
    }

    public void setCnee_mobilephone(String cnee_mobilephone) {
        this.cnee_mobilephone = cnee_mobilephone;
    }

    public boolean getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }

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

    /**
     * Same value as getIsdefault; both names exist side by side.
     */
    public boolean isdefault() {
        return isdefault;
    }
}
