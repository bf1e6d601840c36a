/*
 * Holds one shop's session code and status as plain properties. The fields are named with a
 * leading capital and matched by ordinary get and set methods. ShopId starts at 0 and both strings
 * start at null.
 */
package com.torlador.app.view.order.bean;

public class SessionCodesBean
{

    private int ShopId;
    private String SessionCode;
    private String Status;

    public int getShopId() {
        return ShopId;
    }

    public void setShopId(int ShopId) {
        this.ShopId = ShopId;
    }

    public String getSessionCode() {
        return SessionCode;
    }

    public void setSessionCode(String SessionCode) {
        this.SessionCode = SessionCode;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }
}
