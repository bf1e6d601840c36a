/*
 * Holds a list of vending-machine entries, each a name, an address, a position as lat and lng
 * doubles and a distance as text, with plain getters and setters and no logic.
 */
package com.torlador.app.view.vendingMachine.bean;

import java.util.List;

/** The vending machines near the user, read with Gson. */
public class VendingAddressBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String name;
        private String address;
        /**
         * lat and lng read 0.0 until set, which is a real point on the globe, so a missing
         * position cannot be told apart from one at 0,0.
         */
        private double lat;
        private double lng;
        private String distance;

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

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }
    }
}
