/*
 * Holds one shipping address as plain public fields; every string starts non-null, and the
 * coordinates start as the text "0" rather than as numbers.
 */
package com.belsatec.app.model.address;

import java.io.Serializable;

public class MymShippingAddress implements Serializable {
    public String id = "";
    public String tags = "";
    public String addressPath = "";
    public String addressNo = "";
    public String addressDetail = "";
    public String contactUser = "";
    public String contactPhone = "";
    public String latitude = "0";
    public String longitude = "0";
    public boolean isDefault;
}
