package com.torlador.app.view.order.bean;

/**
 * The delivery time chosen for one package. Sent to the server as JSON, so the field names are wire
 * names; name is the day label shown in the app ("今日" ...).
 */
public class DeliverTimes {
    private int packageid;
    private String deliver_fromtime;
    private String deliver_totime;
    private String packageremark;
    private String name;

    public int getPackageid() {
        return packageid;
    }

    public void setPackageid(int packageid) {
        this.packageid = packageid;
    }

    public String getDeliver_fromtime() {
        return deliver_fromtime;
    }

    public void setDeliver_fromtime(String deliver_fromtime) {
        this.deliver_fromtime = deliver_fromtime;
    }

    public String getDeliver_totime() {
        return deliver_totime;
    }

    public void setDeliver_totime(String deliver_totime) {
        this.deliver_totime = deliver_totime;
    }

    public String getPackageremark() {
        return packageremark;
    }

    public void setPackageremark(String packageremark) {
        this.packageremark = packageremark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
