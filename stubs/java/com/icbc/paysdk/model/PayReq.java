/* Stand-in for the ICBC payment SDK (com.icbc, not served by any registry): a payment order as the merchant signed it. */
package com.icbc.paysdk.model;

public class PayReq {

    private String interfaceName;
    private String interfaceVersion;
    private String tranData;
    private String merSignMsg;
    private String merCert;

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public void setMerSignMsg(String merSignMsg) {
        this.merSignMsg = merSignMsg;
    }

    public void setMerCert(String merCert) {
        this.merCert = merCert;
    }

    public String getInterfaceName() {
        return interfaceName;
    }
}
