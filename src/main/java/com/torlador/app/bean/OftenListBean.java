/*
 * Pairs two values of the same type T, one for often-bought shops and one for recommended shops,
 * with plain getters and setters and no checks.
 */
package com.torlador.app.bean;

public class OftenListBean <T>{
    private T oftenBuyShops;
    private T recommendShops;

    public T getOftenBuyShops() {
        return oftenBuyShops;
    }

    public void setOftenBuyShops(T oftenBuyShops) {
        this.oftenBuyShops = oftenBuyShops;
    }

    public T getRecommendShops() {
        return recommendShops;
    }

    public void setRecommendShops(T recommendShops) {
        this.recommendShops = recommendShops;
    }
}
