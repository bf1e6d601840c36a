/*
 * Wraps one trade-info string, read and replaced through getTradeInFo and setTradeInFo, for
 * posting as an RxBus event.
 */
package com.torlador.app.view.pay;

public class JHPayResult {
    String tradeInfo;
    public JHPayResult(String tradeInfo){
        this.tradeInfo=tradeInfo;
    }
    public String getTradeInFo(){
        return this.tradeInfo;
    }
    public void setTradeInFo(String tradeInfo){
        this.tradeInfo=tradeInfo;
    }
}
