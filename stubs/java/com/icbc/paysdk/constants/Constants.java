/* Stand-in for the ICBC payment SDK (com.icbc, not served by any registry): the bank hosts the SDK talks to. */
package com.icbc.paysdk.constants;

public class Constants {
    public static String PAY_LIST_IP = "";
    public static String Start_B2C_IP = "";
}
